/*
 * Reply whose data pairs an integer goldcoin with a double intimacy value.
 */
package com.gartavan.aiyou.json;

public class JsonParentResultBean {
	public String msg;
	public String ret;
	
	public ParentResultInfo data;
	
	public static class ParentResultInfo{
		public int goldcoin;
		public double intimacy;
	}
	
}

/*
 * Reply whose data wraps a single string field, modelString, inside ModelBean.
 */
package com.gartavan.aiyou.json;

public class JsonBasicsModelListBean {
	public String msg;
	public String ret;
	public ModelBean data;
	
	public static class ModelBean{
		public String modelString;
	}
}

/*
 * Reply whose data is a plain list of BasicsUserInfo records, the same type the rank entries
 * extend.
 */
package com.gartavan.aiyou.json;

import java.util.List;

public class JsonOnlineMemberListUserBean {
	public String ret;
	public String msg;
	
	public List<BasicsUserInfo> data;
}

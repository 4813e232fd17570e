/*
 * Generic reply with ret and msg strings and an untyped data field, which callers must cast or
 * convert themselves.
 */
package com.gartavan.aiyou.json;

public class JsonBasicsBean {

	public String ret;
	public String msg;
	public Object data;

}

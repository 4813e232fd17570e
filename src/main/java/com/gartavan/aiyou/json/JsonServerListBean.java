/*
 * Reply whose data holds two lists of ServiceInfo endpoints, nat and servers, plus an integer
 * review. Each endpoint has an ip string, an integer port and type, and a ping string.
 */
package com.gartavan.aiyou.json;

import java.util.List;

public class JsonServerListBean {
	public String msg;
	public String ret;
	
	public Data data;
	
	public static class Data{
		public List<ServiceInfo> nat;
		public List<ServiceInfo> servers;
		public int review;
		
		public static class ServiceInfo{
			public String ip;
			public int port;
			public int type;
			/**
			 * A string, unlike the integer port and type, so any numeric use needs parsing.
			 */
			public String ping;
		}
	}
}

/*
 * Holds the two request-type codes, a LAN and a remote base URL for the app's HTTP API, and two
 * action-name strings.
 */
package com.brisanor.xygc.utils;

public class Constant {
	public static final int GET_REQUEST = 1;
	public static final int POST_REQUEST = 2;
	// 局域网地址
	public static final String LOCAL_BASE_URL = "http://192.168.0.167:8080/gc/app/";
	// 服务器地址
	public static final String BASE_URL = "http://www.server.example:8080/gc/app/";

	public static final String PUBLISH_ACTION = "publish_action";
	public static final String DYNAMIC_ACTION = "dynamic_action";
}

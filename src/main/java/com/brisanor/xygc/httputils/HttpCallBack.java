/*
 * One-method callback through which HttpUtils reports each request's outcome code and response
 * body.
 */
package com.brisanor.xygc.httputils;

/**
 * result 为 0 时请求成功（2xx），data 为返回内容；其他值为失败
 */
public interface HttpCallBack {
	void onHttpCallBack(int result, String data);
}

/*
 * A single shared AsyncHttpClient wrapper. serverHttpCallBack sends a GET or POST and converts the
 * library's success and failure callbacks into one HttpCallBack call on the main thread. A success
 * reports 0 and the UTF-8 body. A failure reports the HTTP status, or -1 when there is none, with
 * the body or else the error text.
 */
package com.brisanor.xygc.httputils;

import android.content.Context;
import android.os.Looper;

import com.brisanor.xygc.utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class HttpUtils {

	private static HttpUtils mInstance;
	private AsyncHttpClient mClient;

	private HttpUtils() {
		// 每个请求用自己的 HttpContext：共用时并发请求会读到别的请求已释放的连接
		mClient = new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// Each request gets a new BasicHttpContext layered over the one passed in, so
				// concurrent requests do not share per-request state.
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
			}
		};
	}

	/**
	 * Synchronized lazy creation, so two threads asking at once still get one instance and one
	 * client.
	 */
	public static synchronized HttpUtils getInstance() {
		if (mInstance == null) {
			mInstance = new HttpUtils();
		}
		return mInstance;
	}

	public void serverHttpCallBack(int method, String url, RequestParams params,
			final HttpCallBack callBack) {
		// 回调在主线程执行
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(
				Looper.getMainLooper()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A body that cannot be decoded reaches the callback as null even though result is
				// 0.
				callBack.onHttpCallBack(0, getString(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String data = getString(responseBody);
				// With no usable body, the throwable's text is passed on so the caller still gets
				// some data.
				if (data == null && error != null) {
					data = error.toString();
				}
				// A status of 0 means no HTTP response arrived, so it is mapped to -1 to avoid
				// clashing with the success code 0. For example, a timeout gives -1 and a server
				// error gives 500.
				callBack.onHttpCallBack(statusCode == 0 ? -1 : statusCode, data);
			}
		};
		// Every method value other than GET_REQUEST is sent as a POST.
		if (method == Constant.GET_REQUEST) {
			mClient.get(url, params, handler);
		} else {
			mClient.post(url, params, handler);
		}
	}

	/**
	 * Decodes the body as UTF-8. It returns null for a null body, and also in the catch branch if
	 * UTF-8 is reported as unsupported.
	 */
	private static String getString(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}

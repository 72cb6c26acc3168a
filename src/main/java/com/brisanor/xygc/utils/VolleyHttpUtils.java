/*
 * Queues GET, JSON POST and form POST requests on the shared Volley queue from MyApplication and
 * reports each outcome through a VolleyHttpCallBack. The calls return at once and the callback
 * runs later. It gets either a null error with the response text, or an error string with null.
 * The JSONObject return values are always null, so results reach the caller only through the
 * callback.
 */
package com.brisanor.xygc.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.brisanor.xygc.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyHttpUtils {
	public static JSONObject doGet(String url,final VolleyHttpCallBack volleyHttpCallBack) {
		JSONObject jsonObject = null;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				volleyHttpCallBack.volleyHttpCallBack(null,response);
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Unlike the POST helpers, GET passes on the Volley error's own text;
				// "{errCode:0}" is used only when no error object arrives.
				if (volleyError!=null){
					volleyHttpCallBack.volleyHttpCallBack(volleyError.toString(),null);
				}else {
					volleyHttpCallBack.volleyHttpCallBack("{errCode:0}",null);
				}
			}
		});
		MyApplication.getHttpQueue().add(request);
		return jsonObject;
	}

	public static JSONObject doPost(String httpurl,JSONObject jsonObject,final VolleyHttpCallBack volleyHttpCallBack){
		// JsonObjectRequest sends jsonObject as the body and parses the reply as JSON; the
		// listener turns it back into a string so that every helper hands text to the callback.
		JsonRequest<JSONObject> jsonRequest=new JsonObjectRequest(Request.Method.POST,httpurl,jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				volleyHttpCallBack.volleyHttpCallBack(null,response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every failure, including a reply that does not parse as JSON, maps to the same
				// "{errCode:0}" string, so the callback cannot tell causes apart.
				volleyHttpCallBack.volleyHttpCallBack("{errCode:0}",null);
			}
		}){
			@Override
			public Map<String, String> getHeaders() {
				// These headers go on every JSON POST, declaring a UTF-8 JSON body and asking for
				// JSON back.
				HashMap<String,String> headers=new HashMap<>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		MyApplication.getHttpQueue().add(jsonRequest);
		return null;
	}

	public static void doPostStr(String url,final Map<String,String> params, final VolleyHttpCallBack volleyHttpCallBack){
		StringRequest stringRequest=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				volleyHttpCallBack.volleyHttpCallBack(null,response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i("sun",volleyError.toString());
				volleyHttpCallBack.volleyHttpCallBack("{errCode:0}",null);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes this map as the POST body; a null or empty map sends no
				// body.
				return params;
			}
		};
		MyApplication.getHttpQueue().add(stringRequest);
	}
}

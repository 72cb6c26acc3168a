/*
 * Receives the outcome of a VolleyHttpUtils request: errCode is null on success and res holds the
 * response text; otherwise res is null.
 */
package com.brisanor.xygc.utils;

public interface VolleyHttpCallBack {
    public void volleyHttpCallBack(String errCode, String res);
}

/*
 * Holds the integer request and result codes that screens pass when one starts another for a
 * result, plus codes for picking a photo or taking one with the camera.
 */
package com.brisanor.xygc.utils;

public class Code {
	// 请求
	public static int REQ_LOGININ = 100;
	public static int REQ_CONCLUSION = 101;
	public static final int REQ_MESSAGE = 606;
	public static final int REQ_READMES = 2002;
    public static final int REQ_UPDATECLASS = 1001;
    public static int REQ_GOSETTING = 200;
	public static int REQ_UPDATEUSER = 202;
	public static int REQ_UPDATENICK = 404;
	public static int REQ_UPDATEPHOTO = 505;
	public static final int REQ_UPDATEPASSWORD = 707;
	public static final int REQ_UPDATEADDRESS = 808;
	public static final int REQ_UPDATESCHOOL = 909;
	// 反馈
	public static int RESP_LOGININQQ = 110;
	public static int RESP_LOGININWX = 120;
	public static int RESP_LOGININSINA = 130;
	public static int RESP_LOGIN = 105;
	public static int RESP_GOSETTING = 210;
	public static int RESP_UPDATEUSER = 220;
	/**
	 * This is a request code even though it sits among the responses; its answer is RESP_CUTIMAGE
	 * 330.
	 */
	public static int REQ_CUTIMAGE = 303;
	public static int RESP_CUTIMAGE = 330;
	public static int RESP_UPDATENICK = 440;
	public static int RESP_UPDATEPHOTO = 550;
	public static final int RESP_MESSAGE = 660;
	public static final int RESP_READMES = 2200;
	public static final int RESP_UPDATESCLASS = 1100;
	public static final int RESP_UPDATEPASSWORD = 770;
	public static final int RESP_UPDATEADDRESS = 880;
	public static final int RESP_UPDATESCHOOL = 990;

	// 拍照needs
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;
}

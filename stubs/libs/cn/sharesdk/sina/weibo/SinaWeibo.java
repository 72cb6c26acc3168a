// Stand-in for ShareSDK's SinaWeibo platform name: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}

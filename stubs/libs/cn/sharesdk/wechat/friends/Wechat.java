// Stand-in for ShareSDK's Wechat platform name: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}

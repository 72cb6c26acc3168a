// Stand-in for ShareSDK's WechatMoments platform name: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}

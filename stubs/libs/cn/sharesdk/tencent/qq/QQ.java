// Stand-in for ShareSDK's QQ platform name: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}

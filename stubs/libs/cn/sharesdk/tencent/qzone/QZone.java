// Stand-in for ShareSDK's QZone platform name: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}

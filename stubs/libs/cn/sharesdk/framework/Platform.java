// Stand-in for ShareSDK's Platform: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
package cn.sharesdk.framework;

public class Platform {

	private final String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}

// Stand-in for ShareSDK's one-key-share theme: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
package com.brisanor.xygc.shareSDK.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}

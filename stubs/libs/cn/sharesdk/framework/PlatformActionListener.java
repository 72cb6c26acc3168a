// Stand-in for ShareSDK's PlatformActionListener: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}

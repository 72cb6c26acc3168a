// Stand-in for ShareSDK's one-key-share: ShareSDK is a share and sign-in service, so it gets a plain stand-in.
// show() opens a plain dialog naming the platform, with the title, text and URL to share;
// its buttons call the callback. Setters for things the dialog does not show keep nothing.
package com.brisanor.xygc.shareSDK.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private String mPlatform;
	private String mTitle;
	private String mText;
	private String mUrl;
	private PlatformActionListener mCallback;

	/**
	 * Ignored, as are the other empty setters; the library keeps these for the share.
	 */
	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
	}

	/**
	 * The library posts to the platform; this only shows a dialog whose buttons report onComplete
	 * (action 0, empty map) or onCancel, never onError.
	 */
	public void show(Context context) {
		final Platform platform = new Platform(mPlatform);
		new AlertDialog.Builder(context)
				.setTitle(mPlatform)
				.setMessage(mTitle + "\n" + mText + "\n" + mUrl)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallback.onComplete(platform, 0, new HashMap<String, Object>());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallback.onCancel(platform, 0);
					}
				})
				.show();
	}
}

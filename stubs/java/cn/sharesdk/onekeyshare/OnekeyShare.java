// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), which can't be had here. show
// hands title, text, link and image to Android's own share sheet (an ACTION_SEND chooser titled
// with the platform asked), then reports success with the local broadcast
// jycs.fox.city.SHARE_SUCCESS.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

	private static final String SHARE_SUCCESS = "jycs.fox.city.SHARE_SUCCESS";

	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private ShareContentCustomizeCallback callback;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** The share sheet always lets the user edit and choose; there is no silent share. */
	public void setSilent(boolean silent) {
	}

	/** The share sheet has one look. */
	public void setTheme(OnekeyShareTheme theme) {
	}

	/** There is no sign-in to a platform here. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (callback != null) {
			callback.onShare(new Platform(platform), params);
		}
		String url = TextUtils.isEmpty(params.getUrl()) ? params.getTitleUrl() : params.getUrl();
		StringBuilder text = new StringBuilder();
		for (String line : new String[] { params.getText(), url }) {
			if (!TextUtils.isEmpty(line)) {
				text.append(text.length() > 0 ? "\n" : "").append(line);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		send.putExtra(Intent.EXTRA_TITLE, params.getTitle());
		String imagePath = params.getImagePath();
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
			if (!TextUtils.isEmpty(params.getImageUrl())) {
				text.append(text.length() > 0 ? "\n" : "").append(params.getImageUrl());
			}
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(send, platform == null ? "分享" : platform);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SHARE_SUCCESS));
	}
}

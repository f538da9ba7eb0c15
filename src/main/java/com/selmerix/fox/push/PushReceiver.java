/*
 * Turns push service callbacks into local broadcasts and a screen launch. The two broadcasts are
 * sent through LocalBroadcastManager, so only receivers registered in this app's process get them.
 * A click writes the "msg" preference before MainActivity is started, so the value is already
 * stored when that activity reads it.
 */
package com.selmerix.fox.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.type.PushDat;
import com.selmerix.fox.utils.Preferences;

/**
 * 百度推送接收
 * Bind result: PUSHONBIND with the ids (MainActivity sends them to the server). Message: MSG (the
 * my tab marks new messages). Notification opened: the "msg" preference, then MainActivity, which
 * opens the message list.
 */
public class PushReceiver extends PushMessageReceiver {
	private static final String TAG = "PushReceiver";

	@Override
	public void onBind(Context context, int errorCode, String userId, String channelId) {
		Log.e(TAG, "onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
		// A non-zero errorCode means the bind failed, and nothing is sent, so PUSHONBIND always
		// carries the ids of a successful bind.
		if (errorCode != 0) {
			return;
		}
		Intent intent = new Intent(Preferences.BROADCAST_ACTION.PUSHONBIND);
		intent.putExtra(Preferences.INTENT_EXTRA.PUSH_USER_ID, userId);
		intent.putExtra(Preferences.INTENT_EXTRA.PUSH_CHANNEL_ID, channelId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void onMessage(Context context, String message) {
		Log.e(TAG, "onMessage " + message);
		PushDat pushDat;
		try {
			// Gson returns null for a null or empty message instead of throwing, which the null
			// check below catches.
			pushDat = new Gson().fromJson(message, PushDat.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return;
		}
		if (pushDat == null) {
			return;
		}
		// The parsed PushDat is not passed on; the broadcast only signals that a well-formed
		// message arrived.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Preferences.BROADCAST_ACTION.MSG));
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContent) {
		Log.e(TAG, "onNotificationClicked " + title + " " + customContent);
		MainApplication app = (MainApplication) context.getApplicationContext();
		// Empty custom content is stored as "1", because setPreference would remove the key for
		// null, and the activity could then not tell a click happened.
		app.setPreference("msg", TextUtils.isEmpty(customContent) ? "1" : customContent);
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
		// SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
}

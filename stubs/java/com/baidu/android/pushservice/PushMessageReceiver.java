// Stand-in for Baidu's push SDK (com.baidu.android.pushservice), which can't be had here. The
// app's own receiver extends this class and is registered in the manifest for the three actions
// below; each broadcast becomes one call. PushManager.startWork sends ACTION_BIND; a message or a
// notification click is delivered the same way, e.g. by a test:
//   context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
//       .setPackage(context.getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, json));
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.action.NOTIFICATION_CLICKED";

	/** ACTION_BIND: 0 when bound. */
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	/** ACTION_MESSAGE: the message's payload. */
	public static final String EXTRA_MESSAGE = "message";
	/** ACTION_NOTIFICATION_CLICKED: the notification's texts and its payload. */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_BIND.equals(action)) {
			onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
					intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID));
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
		} else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	/** The result of PushManager.startWork; the ids are null unless errorCode is 0. */
	public abstract void onBind(Context context, int errorCode, String userId, String channelId);

	/** A pushed message. */
	public abstract void onMessage(Context context, String message);

	/** The user opened a pushed notification. */
	public abstract void onNotificationClicked(Context context, String title, String description, String customContent);
}

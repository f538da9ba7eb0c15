// Stand-in for Baidu's push SDK (com.baidu.android.pushservice), which can't be had here. startWork
// binds at once: it makes a user id and a channel id from the device and hands them to the app's
// PushMessageReceiver (a broadcast to this package, see PushMessageReceiver), once per call.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

	/** Bound without an API key: no ids. */
	private static final int ERROR_NO_API_KEY = 1;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_BIND).setPackage(context.getPackageName());
		if (TextUtils.isEmpty(apiKey)) {
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
		} else {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(device)) {
				device = Build.FINGERPRINT;
			}
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, id(apiKey + "/" + device));
			intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, id(context.getPackageName() + "/" + device));
		}
		context.sendBroadcast(intent);
	}

	/** Nothing stays running between startWork calls here, so there is nothing to stop. */
	public static void stopWork(Context context) {
	}

	/** A stable number made from the given text. */
	private static String id(String from) {
		UUID uuid = UUID.nameUUIDFromBytes(from.getBytes(StandardCharsets.UTF_8));
		return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
	}
}

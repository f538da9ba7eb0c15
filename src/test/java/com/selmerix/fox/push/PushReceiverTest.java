/*
 * Checks the push path against the test server. After sign-in, opening the main screen must bind
 * the device for user u1000 and set the push preference to "1". A pushed message must then mark
 * the My tab's message button, and tapping its notification reopens the main screen. The main
 * screen forwards to the message list, which clears the mark. Both tests set the select type and
 * sign in before any screen opens.
 */
package com.selmerix.fox.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.R;
import com.selmerix.fox.server.State;
import com.selmerix.fox.tab.TabMyActivity;
import com.selmerix.fox.user.MsgLIstActivity;
import com.selmerix.fox.user.UserTestCase;

import org.junit.Test;

/** The push binding, and pushed messages. */
public class PushReceiverTest extends UserTestCase {

	@Test
	public void theStartBindsTheDeviceToTheSignedInUser() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		signIn();
		open(MainActivity.class);
		// waitFor polls until the preference reads "1", and only then is the server's push map
		// read.
		waitFor("the binding", () -> "1".equals(app.getPreference("local.jycs.fox.xxxxPUSH")));
		// The first binding in the map is taken, so the check relies on it being the only one, the
		// one just made.
		State.PushBinding binding = server.state().pushes.values().iterator().next();
		assertEquals("u1000", binding.uuid);
	}

	@Test
	public void aPushedMessageMarksTheMyTabAndItsNotificationOpensTheMessages() {
		app.setPreference("local.jycs.fox.SELECTTYPE", "1");
		signIn();
		TabMyActivity my = open(TabMyActivity.class);
		waitForText(my, "小狐");
		// The intent is aimed at the app's own package so its receiver for ACTION_MESSAGE gets it.
		// The payload uses the server's envelope: success 1 and a data object with a title and a
		// type.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"success\":1,\"data\":{\"title\":\"佣金到账\",\"type\":\"1\"}}"));
		waitFor("the message dot", () -> my.findViewById(R.id.listview).findViewById(R.id.btnMsg).isSelected());

		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TITLE, "佣金到账"));
		// Idling the main looper runs the receiver's queued work, so the activity it starts is
		// recorded before getNextStartedActivity reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		// The captured intent is replayed into a new MainActivity, the way a tapped notification
		// would deliver it.
		MainActivity main = open(MainActivity.class, start);
		shadowOf(Looper.getMainLooper()).idle();
		// The main screen passes the intent on, and the message list it starts must show the
		// pushed title.
		MsgLIstActivity list = next(main, MsgLIstActivity.class);
		waitForText(list, "佣金到账");
		// the list, once open, takes the dot away
		waitFor("the dot cleared", () -> !my.findViewById(R.id.listview).findViewById(R.id.btnMsg).isSelected());
	}
}

package com.selmerix.fox.user;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selmerix.fox.FoxTestCase;
import com.selmerix.fox.wheelview.WheelView;

/** The user screens' tests: a person typing into fields and tapping views. */
public abstract class UserTestCase extends FoxTestCase {

	/** Signs in another user of the seed, as the sign-in screen leaves it. */
	protected void signIn(String mobile) {
		server.state().tokens.put("token-" + mobile, server.state().user(mobile).uuid);
		app.setPreference("local.jycs.fox.token", "token-" + mobile);
		app.setPreference("local.jycs.fox.phone", mobile);
	}

	protected static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	protected static void tap(Activity screen, int view) {
		screen.findViewById(view).performClick();
	}

	/** Taps the wheel's item the given number of rows below the current one (above if negative), and lets the lists it asks for arrive. */
	protected void turn(WheelView wheel, int items) {
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + items * wheel.getHeight() / 7f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor("the lists of the wheel's item", () -> true);
	}
}

package com.selmerix.fox.user;

import android.app.Activity;
import android.widget.EditText;

import com.selmerix.fox.FoxTestCase;

/** The user screens' tests: a person typing into fields and tapping views. */
public abstract class UserTestCase extends FoxTestCase {

	protected static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	protected static void tap(Activity screen, int view) {
		screen.findViewById(view).performClick();
	}
}

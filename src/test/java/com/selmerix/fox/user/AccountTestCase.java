package com.selmerix.fox.user;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerix.fox.server.State;

/** The tests of the account's lists (addresses, Alipay, balance, withdraw, favourites, shares, recommenders, auth). */
public abstract class AccountTestCase extends UserTestCase {

	/** Signs in another user of the seed, as the sign-in screen leaves it. */
	protected void signIn(String mobile) {
		server.state().tokens.put("token-" + mobile, server.state().user(mobile).uuid);
		app.setPreference("local.jycs.fox.token", "token-" + mobile);
		app.setPreference("local.jycs.fox.phone", mobile);
	}

	protected State.User user(String mobile) {
		return server.state().user(mobile);
	}

	/** The view of the id in the list row that shows the text. */
	protected static View inRow(Activity screen, String text, int id) {
		View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" on " + screen.getClass().getSimpleName(), view);
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		return view.findViewById(id);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

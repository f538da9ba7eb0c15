package com.selmerix.fox.user;

import android.app.Activity;
import android.view.View;

import com.selmerix.fox.server.State;

/** The tests of the account's lists (addresses, Alipay, balance, withdraw, favourites, shares, recommenders, auth). */
public abstract class AccountTestCase extends UserTestCase {

	protected State.User user(String mobile) {
		return server.state().user(mobile);
	}

	/** The view of the id in the list row that shows the text. */
	protected static View inRow(Activity screen, String text, int id) {
		return row(screen, text, id).findViewById(id);
	}
}

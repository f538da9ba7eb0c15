package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.selmerix.fox.server.State;

/** The tests of the account's lists (addresses, Alipay, balance, withdraw, favourites, shares, recommenders, auth). */
public abstract class AccountTestCase extends UserTestCase {

	/** Scrolls the screen's list to its end for a while, and checks the entries it then holds. */
	protected void scrollToEndHolds(Activity screen, int entries) {
		keepDoing(1000, () -> scrollToEnd(screen));
		ListView rows = rows(screen);
		assertEquals(entries, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	protected State.User user(String mobile) {
		return server.state().user(mobile);
	}

	/** The view of the id in the list row that shows the text. */
	protected static View inRow(Activity screen, String text, int id) {
		return row(screen, text, id).findViewById(id);
	}
}

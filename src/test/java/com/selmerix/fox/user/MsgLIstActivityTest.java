/*
 * Reads the signed-in user's system messages, checking their order on screen and that a failed
 * pull-to-refresh ends the refreshing.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** System messages. */
public class MsgLIstActivityTest extends UserTestCase {

	@Test
	public void theUsersMessagesNewestFirst() {
		signIn();
		MsgLIstActivity list = open(MsgLIstActivity.class);
		waitForText(list, "佣金到账");
		java.util.List<String> texts = texts(list);
		// The order on screen is checked through the index of each title among the screen's texts.
		assertTrue(texts.indexOf("佣金到账") < texts.indexOf("订单已发货"));
		assertTrue(texts.indexOf("订单已发货") < texts.indexOf("欢迎来到狐狸商城"));
	}

	@Test
	public void aFailedPullEndsTheRefreshing() throws Exception {
		signIn();
		MsgLIstActivity list = open(MsgLIstActivity.class);
		waitForText(list, "佣金到账");
		// The first load has finished, so the pull refreshes a filled list.
		pullDownFailing(list);
	}
}

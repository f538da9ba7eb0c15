package com.selmerix.fox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README, "Start"; not a test: `mvn -q test -Pstart` runs it alone): the server
 * stand-in, then the manifest's launcher under Robolectric; it does the host's part for the
 * screens that follow (the screen a finished one started, the tabs' current screen, and the
 * screen that one starts) and prints what shows.
 */
public class Start extends FoxTestCase {

	@Test
	public void start() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int i = 0; i < 3 && intent != null; i++) {
			Activity shown = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			keepDoing(2000, () -> { });
			intent = shadowOf(shown).getNextStartedActivity();
			if (shown.isFinishing()) {
				continue;
			}
			if (shown instanceof MainActivity) {
				List<String> tabs = new ArrayList<String>();
				for (String tag : new String[] {"home", "sort", "order", "cart", "my"}) {
					View tab = Shadow.<ShadowTabSpec>extract(shadowOf(((MainActivity) shown).getTabHost()).getSpecByTag(tag))
							.getIndicatorAsView();
					tabs.add(((TextView) tab.findViewById(R.id.flTabLabel)).getText().toString());
				}
				show(shown, "tabs " + tabs);
				intent = currentTab((MainActivity) shown);
			} else {
				show(shown, String.join(" | ", texts(shown)));
			}
		}
	}

	private static void show(Activity screen, String what) {
		System.out.println("[" + screen.getClass().getSimpleName() + "] " + what);
	}
}

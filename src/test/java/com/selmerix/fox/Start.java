package com.selmerix.fox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README, "Start"; not a test: `mvn -q test -Pstart` runs it alone): the server
 * stand-in, then the manifest's launcher under Robolectric; it does the host's part for the
 * current tab (starts the tab's screen, and the screen that one starts) and prints what shows.
 */
public class Start extends FoxTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity main = (MainActivity) Robolectric.buildActivity(screen, launcher).setup().get();
		List<String> tabs = new ArrayList<String>();
		for (String tag : new String[] {"home", "sort", "order", "cart", "my"}) {
			View tab = Shadow.<ShadowTabSpec>extract(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
			tabs.add(((TextView) tab.findViewById(R.id.flTabLabel)).getText().toString());
		}
		show(main, "tabs " + tabs);
		Intent intent = currentTab(main);
		for (int i = 0; i < 2 && intent != null; i++) {
			Activity shown = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			keepDoing(2000, () -> { });
			show(shown, String.join(" | ", texts(shown)));
			intent = shadowOf(shown).getNextStartedActivity();
		}
	}

	private static void show(Activity screen, String what) {
		System.out.println("[" + screen.getClass().getSimpleName() + "] " + what);
	}
}

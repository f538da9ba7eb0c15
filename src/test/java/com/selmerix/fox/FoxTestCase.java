package com.selmerix.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.mslibs.api.BaseApi;
import com.selmerix.fox.server.FoxServer;
import com.selmerix.fox.server.State;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the app against the shop API's stand-in server, which listens where the
 * app's api_url setting points. Each test starts from the seed data and a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FoxTestCase {
	/** The seed's user (stubs/server/.../seed.json). */
	protected static final String MOBILE = "13800138000";
	protected static final String PASSWORD = "123456";

	protected static FoxServer server;
	protected static int port;
	private static Requests requests;
	protected MainApplication app;

	@Before
	public void startServer() throws Exception {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		if (server == null) {
			// fox.test.port lets several developers' test runs share one machine.
			port = Integer.getInteger("fox.test.port", Uri.parse(app.getString(R.string.api_url)).getPort());
			server = new FoxServer().start(port);
			Field client = BaseApi.Client.class.getDeclaredField("client");
			client.setAccessible(true);
			requests = new Requests();
			((AsyncHttpClient) client.get(null)).setThreadPool(requests);
		}
		if (port != Uri.parse(app.getString(R.string.api_url)).getPort()) {
			BaseApi.Client.setBaseUrl("http://127.0.0.1:" + port + "/");
		}
		server.reset();
		// LocalBroadcastManager keeps one instance in a static field, which would outlive the test
		// with the receivers of the screens it left open.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Creates, starts and resumes the screen, as the system does. */
	protected <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app, screen));
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(app, screen);
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		waitFor("the first answers of " + screen.getSimpleName(), () -> true);
		return opened;
	}

	/** Opens the screen that the given one started last, checking its class. */
	protected <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
		if (!screen.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
		}
		return open(screen, intent);
	}

	/** The content intent of MainActivity's current tab. */
	protected static Intent currentTab(MainActivity main) {
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getCurrentTabSpec();
		return Shadow.<ShadowTabSpec>extract(spec).getContentAsIntent();
	}

	/** Opens the current tab's screen, checking its class: the host's part, as Robolectric's TabHost starts none. */
	protected <T extends Activity> T openTab(MainActivity main, Class<T> screen) {
		Intent intent = currentTab(main);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/**
	 * Runs the main looper until every request the app sent has been answered and the condition
	 * holds (answers come back from the server on other threads; a screen acts on them in order).
	 */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (answered() && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Whether the app's HTTP client has no request under way (its answer is then on the main looper). */
	private static boolean answered() {
		return requests.underWay.get() == 0;
	}

	/**
	 * The app's HTTP client's pool, counting each request from its hand-over to its end (a pool's
	 * own counts miss a request on its way from the caller to a worker).
	 */
	private static final class Requests extends ThreadPoolExecutor {
		final AtomicInteger underWay = new AtomicInteger();

		Requests() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable request) {
			underWay.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable failure) {
			underWay.decrementAndGet();
		}
	}

	/** The rows of the screen's pull-to-refresh list (R.id.listview). */
	protected static ListView rows(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
	}

	/** Drags the list up, slowly, as a finger scrolls it to its end (and lifts there). */
	protected static void scrollToEnd(Activity screen) {
		ListView rows = rows(screen);
		for (int i = 0; i < 10; i++) {
			long t = SystemClock.uptimeMillis();
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
			for (int y = 260; y >= 0; y -= 40) {
				t += 1000;
				rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			}
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 0, 0));
			if (rows.getLastVisiblePosition() == rows.getCount() - 1) {
				return;
			}
		}
	}

	/** Pulls the list down from its top, as a finger does to refresh it. */
	protected static void pullDown(Activity screen) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 1000; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/** Pulls the list down while the server is away: the failure shows and the pull ends. */
	protected void pullDownFailing(Activity screen) throws Exception {
		server.stop();
		try {
			pullDown(screen);
			waitForToast("网络连接失败");
		} finally {
			server.start(port);
		}
		assertFalse(((PullToRefreshListView) screen.findViewById(R.id.listview)).isRefreshing());
	}

	/** Runs the main looper for a while, doing the action each time: to see that something does not happen. */
	protected void keepDoing(long millis, Runnable action) {
		long end = System.currentTimeMillis() + millis;
		waitFor("the time to pass", () -> {
			action.run();
			return System.currentTimeMillis() > end;
		});
	}

	/** Waits until the screen shows the text (in a visible view). */
	protected void waitForText(Activity screen, String text) {
		waitFor("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> texts(screen).contains(text));
	}

	/** Waits until the last toast is the given message. */
	protected void waitForToast(String message) {
		waitFor("toast \"" + message + "\"", () -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The visible texts of the screen, in view-tree order. */
	public static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Taps the visible text as a finger does: the tap goes to the nearest view around it that takes taps. */
	protected void tap(Activity screen, String text) {
		View view = shown(screen.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" on " + screen.getClass().getSimpleName(), view);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The first visible text view showing exactly the text, or null. */
	private static View shown(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = shown(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row around the text: its nearest ancestor that holds a view of the id. */
	protected static View row(View root, String text, int id) {
		View view = find(root, text);
		assertNotNull("no \"" + text + "\"", view);
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	protected static View row(Activity screen, String text, int id) {
		return row(screen.getWindow().getDecorView(), text, id);
	}

	/** The first text view showing exactly the text, or null. */
	protected static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Signs the seed user in, as the sign-in screen leaves it: token and phone stored. */
	protected void signIn() {
		String token = "test-token";
		server.state().tokens.put(token, server.state().user(MOBILE).uuid);
		app.setPreference("local.jycs.fox.token", token);
		app.setPreference("local.jycs.fox.phone", MOBILE);
	}

	/** Adds a second address of the seed user, a2 in Shanghai, not the default. */
	protected void addShanghai() {
		address(310000, 310100, 310104, "漕溪北路88号");
	}

	/** Adds an address of the seed user (a2), not the default. */
	protected State.Address address(int province, int city, int area, String street) {
		State.Address a = new State.Address();
		a.id = "a2";
		a.name = "小狐";
		a.tel = MOBILE;
		a.province_id = province;
		a.city_id = city;
		a.area_id = area;
		a.address = street;
		server.state().user(MOBILE).addresses.add(a);
		return a;
	}

	/** Gives the device a location fix (Beijing, where the seed's local goods are). */
	protected void locate() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}
}

/*
 * Builds a five-row WheelView over six city names and logs its change and scroll events in one
 * string, then checks which setCurrentItem calls are reported and where a slow drag settles. setUp
 * measures and lays out the wheel first, since the drag takes the row height from it.
 */
package com.selmerix.fox.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.selmerix.fox.wheelview.adapter.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel;
	/**
	 * Both listeners append here, so the order of all events can be checked.
	 */
	private final StringBuilder log = new StringBuilder();

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		wheel = new WheelView(context);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(context,
				new String[] { "北京", "天津", "上海", "重庆", "河北", "山西" }));
		wheel.setVisibleItems(5);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				log.append(oldValue).append(">").append(newValue).append(" ");
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
				log.append("start ");
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				log.append("end(").append(w.getCurrentItem()).append(") ");
			}
		});
		// Height is left unspecified so the wheel picks its own from the five visible rows.
		wheel.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
	}

	@Test
	public void setCurrentItemTellsOnlyRealChanges() {
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(2);
		// Six items means valid indexes 0 to 5, so 6 is ignored and logs nothing; the repeated 2
		// logs nothing either.
		wheel.setCurrentItem(6);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("0>2 ", log.toString());
	}

	@Test
	public void dragUpSettlesOnTheNearestItemBelow() {
		int itemHeight = wheel.getMeasuredHeight() / 5;
		float x = 150, y = wheel.getMeasuredHeight() / 2f;
		long t = 0;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			t += 50;
			// Ten steps of 0.23 item each move the finger up 2.3 items in all.
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, y - i * itemHeight * 0.23f, 0));
		}
		// held still before lifting: no fling
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 500, MotionEvent.ACTION_MOVE, x, y - 2.3f * itemHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 510, MotionEvent.ACTION_UP, x, y - 2.3f * itemHeight, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(log.toString(), 2, wheel.getCurrentItem());
		// 2.3 rows is nearest row 2; each row crossed logs once, then one end.
		assertEquals("start 0>1 1>2 end(2) ", log.toString());
	}
}

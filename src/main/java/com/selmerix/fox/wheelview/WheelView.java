/*
 * Position is currentItem plus scrollingOffset, the pixels the rows are moved from rest. Drags
 * reach doScroll through the GestureDetector. A fling starts the Scroller, and animationHandler
 * feeds it to doScroll every 10 ms. When the fling ends, justify starts a second short scroll, and
 * its end calls finishScrolling. The item views are not children of this view: itemsLayout is
 * rebuilt, measured, laid out and drawn into the canvas by hand in onDraw. Nothing is drawn or
 * touched until an adapter has been set and measured.
 */
package com.selmerix.fox.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.selmerix.fox.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the adapter's items in a column, the current one in the middle between two
 * lines. Dragging or flinging scrolls it, and it settles on the nearest item; tapping an item
 * scrolls to it.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int SCROLLING_DURATION = 400;
	private static final int FRAME_DELAY = 10;
	/**
	 * The message's what tells the handler what to do when the Scroller ends: MESSAGE_SCROLL goes
	 * on to justify, and MESSAGE_JUSTIFY finishes.
	 */
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Set in onMeasure from the first row. It stays 0 until then, and onDraw and onTouchEvent do
	 * nothing while it is 0, which also keeps doScroll from dividing by it.
	 */
	private int itemHeight = 0;

	/** The item views being drawn, from adapter index firstItem on. */
	private LinearLayout itemsLayout;
	/**
	 * This is currentItem - (visibleItems / 2 + 1), so it may be negative; those rows are empty
	 * items.
	 */
	private int firstItem;

	/** Pixels the items are moved down from their place of rest. */
	private int scrollingOffset;
	/**
	 * Holds the part of the drag distance below one pixel, so slow drags still add up.
	 */
	private float scrollRemainder;
	/**
	 * At ACTION_UP this tells a drag from a tap. It also makes started and finished reach the
	 * listeners once each, in pairs.
	 */
	private boolean isScrollingPerformed;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * The Scroller's y already passed to doScroll; the handler turns absolute positions into
	 * deltas. It is reset to 0 because every fling and startScroll begins at y 0.
	 */
	private int lastScrollY;

	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * An adapter change drops the cached rows, so the next build creates them anew and the wheel
	 * measures again.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(Color.parseColor("#E5E5E5"));
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The old adapter is unregistered so that its changes stop redrawing this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects item index; a change is told to the changing listeners. An index outside the
	 * adapter is ignored.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// The offset is cleared, so the new item rests exactly between the lines.
		scrollingOffset = 0;
		setCurrent(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void setCurrent(int index) {
		// Listeners hear only real changes. invalidate runs anyway, because the offset may have
		// changed.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private void invalidateWheel() {
		itemsLayout.removeAllViews();
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Puts the views of the items around the current one into itemsLayout, reusing the old ones.
	 */
	private void buildItems() {
		List<View> recycled = new ArrayList<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			recycled.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		// With 5 visible items, half is 3 and rows currentItem-3 to currentItem+3 are built: seven
		// rows, one spare above and below, so rows partly scrolled in are drawn too.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			View convertView = recycled.isEmpty() ? null : recycled.remove(0);
			// Indices outside the adapter get empty items, so row r always shows index firstItem +
			// r.
			View view = i >= 0 && i < getItemsCount() ? viewAdapter.getItem(i, convertView, itemsLayout)
					: viewAdapter.getEmptyItem(convertView, itemsLayout);
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthSize;
		itemHeight = 0;
		if (viewAdapter != null) {
			buildItems();
			// Unless the width is EXACTLY, it is the widest row's natural width, capped by an
			// AT_MOST size.
			if (widthMode != MeasureSpec.EXACTLY) {
				itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = widthMode == MeasureSpec.AT_MOST ? Math.min(widthSize, itemsLayout.getMeasuredWidth())
						: itemsLayout.getMeasuredWidth();
			}
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Every row is taken to be as tall as the first one.
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		// For example, itemHeight 40 with 5 visible items asks for 200 px, unless the parent fixes
		// the height.
		int height = itemHeight * visibleItems;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		// The rows are rebuilt on every frame because currentItem changes while scrolling; the
		// views are reused to limit that cost.
		buildItems();
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());

		// With a height of 200, itemHeight 40 and currentItem - firstItem = 3, top = 80 - 120 +
		// offset. The current row then lands at y 80 to 120, between the two lines.
		int top = (getHeight() - itemHeight) / 2 - (currentItem - firstItem) * itemHeight + scrollingOffset;
		canvas.save();
		canvas.translate(0, top);
		itemsLayout.draw(canvas);
		canvas.restore();

		int lineTop = (getHeight() - itemHeight) / 2;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineTop + itemHeight, getWidth(), lineTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The wheel returns true even when idle, so it always keeps the touch stream.
		if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// a wheel inside a scrolling view keeps its own drags
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			if (isScrollingPerformed) {
				justify();
			} else {
				// a tap: the item under the finger becomes the current one
				int distance = (int) event.getY() - getHeight() / 2;
				// This rounds to the nearest row. With a height of 200 and itemHeight 40, a tap at
				// y 150 gives (50 + 20) / 40 = 1, the next item. A tap at y 30 gives (-70 - 20) /
				// 40 = -2, since the division truncates toward zero.
				int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				int index = currentItem + items;
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
					// a scroll to the item, as the scrolling listeners see it
					startScrolling();
					setCurrentItem(index);
					finishScrolling();
				}
			}
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// a touch stops a running animation and carries on the scroll by hand
			scroller.forceFinished(true);
			// Removes pending frames, so an old animation loop does not keep calling doScroll
			// after the touch.
			animationHandler.removeCallbacksAndMessages(null);
			scrollRemainder = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old y minus the new y, so moving the finger down makes delta
			// positive and moves the rows down, toward earlier items.
			scrollRemainder -= distanceY;
			int delta = (int) scrollRemainder;
			scrollRemainder -= delta;
			doScroll(delta);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The fling can travel at most the pixel height of all items either way from its start
			// at y 0.
			int max = itemHeight * getItemsCount();
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
			animationHandler.sendEmptyMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// computeScrollOffset moves the Scroller to the current time; only the change since
			// the last frame is applied.
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				// The message is sent again with the same what, so a justify animation keeps
				// ending in finishScrolling.
				sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the items by delta pixels; each whole item passed makes its neighbour the current
	 * one. At the ends the items move at most one item further.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero, so negative offsets work the same way. With
		// itemHeight 40, currentItem 5 and an offset of 95, count is 2, pos is 3 and 15 px are
		// left over.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		if (pos < 0) {
			// At the top, with currentItem 1 and an offset of 95, pos would be -1. count becomes 1
			// and pos 0, leaving 55 px, which the clamp below cuts to 40.
			count = currentItem;
			pos = 0;
		} else if (pos >= getItemsCount()) {
			// count is the number of steps down to the last item, so pos stops there.
			count = currentItem - getItemsCount() + 1;
			pos = getItemsCount() - 1;
		}
		int offset = scrollingOffset - count * itemHeight;
		setCurrent(pos);
		// The clamp lets the end items go at most one row past their rest.
		scrollingOffset = Math.max(-itemHeight, Math.min(itemHeight, offset));
	}

	/**
	 * Scrolls to rest on the nearest item.
	 */
	private void justify() {
		lastScrollY = 0;
		int offset = scrollingOffset;
		// A positive offset shows the previous item above, a negative one the next item below;
		// there may be no such neighbour at the ends.
		boolean neighbour = offset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1;
		if (Math.abs(offset) > itemHeight / 2 && neighbour) {
			// Past half a row, the target is the neighbour. With itemHeight 40 and an offset of
			// 25, the offset becomes -15, and the scroll of +15 brings the total to 40, so
			// doScroll makes the previous item current. An offset of 15 scrolls back by -15.
			offset += offset < 0 ? itemHeight : -itemHeight;
		}
		if (offset != 0) {
			// The scroll runs from 0 to -offset, and the handler turns it into doScroll deltas.
			scroller.startScroll(0, 0, 0, -offset, SCROLLING_DURATION);
			animationHandler.sendEmptyMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}
}

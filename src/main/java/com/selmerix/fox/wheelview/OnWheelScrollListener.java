package com.selmerix.fox.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel starts to scroll.
 * <p>The onScrollingFinished() method is called when the wheel stops the scrolling
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling finished.
	 * @param wheel the wheel
	 */
	void onScrollingFinished(WheelView wheel);
}

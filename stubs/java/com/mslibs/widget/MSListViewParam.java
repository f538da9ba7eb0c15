/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: one value of a list row, bound to the view with the given id.
 */
package com.mslibs.widget;

public class MSListViewParam {
	final int viewId;
	final String value;
	final boolean visible;

	public MSListViewParam(int viewId, String value, boolean visible) {
		this.viewId = viewId;
		this.value = value;
		this.visible = visible;
	}
}

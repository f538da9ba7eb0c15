/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: what an API call or a picture dialog answers to.
 */
package com.mslibs.api;

public abstract class CallBack {
	private Object extra;

	public abstract void onSuccess(String result);

	public void onFailure(String message) {
	}

	/** An object handed along with the answer, such as the picked Bitmap of a picture dialog. */
	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public Object getExtra() {
		return extra;
	}
}

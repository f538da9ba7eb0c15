/*
 * Stand-in for the helper library com.mslibs (not served by any registry), written from the app's
 * callers: the base of com.selmerix.fox.api.Api. Requests go over android-async-http.
 */
package com.mslibs.api;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public abstract class BaseApi {
	private static final String TAG = "BaseApi";

	protected CallBack mCallBack;
	private boolean log;

	/** Runs parse on the answer's body and hands the result, or the failure's message, to mCallBack. */
	protected AsyncHttpResponseHandler handler = new TextHttpResponseHandler() {
		@Override
		public void onStart() {
			BaseApi.this.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String body) {
			if (log) {
				Log.d(TAG, getRequestURI() + " -> " + body);
			}
			String result;
			try {
				result = parse(body);
			} catch (ResponseException e) {
				fail(e.getMessage(), statusCode);
				return;
			} catch (Exception e) {
				Log.e(TAG, "parse", e);
				fail("数据解析失败", statusCode);
				return;
			}
			BaseApi.this.onSuccess();
			if (mCallBack != null) {
				mCallBack.onSuccess(result);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
			if (log) {
				Log.d(TAG, getRequestURI() + " failed: " + statusCode, error);
			}
			fail("网络连接失败", statusCode);
		}
	};

	public BaseApi(CallBack callBack) {
		mCallBack = callBack;
	}

	public BaseApi() {
	}

	private void fail(String message, int code) {
		onFailure(message, code);
		if (mCallBack != null) {
			mCallBack.onFailure(message);
		}
	}

	/** Logs each answer when on. */
	public void setLog(boolean log) {
		this.log = log;
	}

	public abstract void onStart();

	public abstract void onSuccess();

	public abstract void onFailure(String msg, int code);

	/** Turns the answer's body into what mCallBack.onSuccess receives; throws ResponseException to fail. */
	public abstract String parse(String s) throws Exception;

	public abstract void start();

	public abstract void retry();

	/** The HTTP client: requests go to the base URL (the API address setting) plus the path. */
	public static class Client {
		private static final AsyncHttpClient client = new AsyncHttpClient();
		private static String baseUrl = "";

		public static void setBaseUrl(String url) {
			baseUrl = url;
		}

		public static void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
			client.get(baseUrl + path, params, handler);
		}

		public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
			client.post(baseUrl + path, params, handler);
		}
	}
}

/*
 * Shows the sign-up agreement. ensureUi hides the scroll view behind a loading layout and requests
 * the text through Api.xieyi. On success the response goes through Validate.getHtmlData, is loaded
 * into the WebView, and the scroll view is revealed. Both the success and failure paths dismiss
 * the loading layout.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class UserAgreementActivity extends FLActivity {
	
	ScrollView mScrollView;
	WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_signup_agreement);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
	}

	@Override
	public void linkUiVar() {
		mScrollView = (ScrollView) this.findViewById(R.id.mScrollView);
		webview = (WebView) this.findViewById(R.id.webview);
	}

	@Override
	public void bindListener() {
	}

	CallBack callback = new CallBack(){
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				// The charset is given in the MIME type as well as in the encoding argument, so
				// the WebView decodes the page as UTF-8.
				webview.loadData(Validate.getHtmlData(response), "text/html; charset=utf-8", "utf-8");
			} catch (JsonIOException e) {
				e.printStackTrace();
			}
			mScrollView.setVisibility(View.VISIBLE);
			((FLActivity) mActivity).dismissLoadingLayout();
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			((FLActivity) mActivity).dismissLoadingLayout();
		}
	};
	
	@Override
	public void ensureUi() {
		
		setNavbarTitleText("注册协议");
		// Stays hidden until onSuccess runs, so after a failed load only the message is shown.
		mScrollView.setVisibility(View.GONE);
		showLoadingLayout("努力加载中...");
		new Api(callback,mApp).xieyi();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

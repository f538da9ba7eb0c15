package com.selmerix.fox.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.type.OrderWechatPayResponse;
import com.selmerix.fox.utils.Preferences;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Base of the app's screens: the nav bar, loading/tips/dialog layers over the content, messages,
 * local broadcasts, picture picking and payment. A screen calls navSetContentView (or
 * setContentView, without nav bar), then linkUiVar, bindListener and ensureUi.
 */
public abstract class FLActivity extends Activity {

	public String TAG = getClass().getSimpleName();

	public MainApplication mApp;
	public Activity mActivity;
	public Context mContext;

	private static final int REQUEST_IMAGE_CAPTURE = 0xF1;
	private static final int REQUEST_IMAGE_PICK = 0xF2;
	/** longest side of a picked picture, in pixels */
	private static final int IMAGE_MAX_SIZE = 1280;
	/** a swipe back starts this close to the left edge (dp) */
	private static final int SWIPE_EDGE = 24;

	private View navbar, loadingLayout, tipsLayout, dialogLayout;
	private Button btnLeft, btnRight, btnTips, btnCancel, btnSure;
	private TextView textTitle, textLoading, textTipsTitle, textTipsMsg, textDialogTitle, textDialogMsg;

	private boolean swipeBackEnable = true;
	private float swipeStartX = -1, swipeStartY;

	private CallBack mImageCallBack;

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 退出应用
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MainApplication) getApplication();
		mActivity = this;
		mContext = this;
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
				new IntentFilter(Preferences.BROADCAST_ACTION.FINISH));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	/** 变量与控件绑定 */
	public abstract void linkUiVar();

	/** 控件绑定监听 */
	public abstract void bindListener();

	/** 逻辑事务 */
	public abstract void ensureUi();

	/**
	 * The content under the nav bar.
	 */
	public void navSetContentView(int layoutResID) {
		setContentView(layoutResID);
		navbar.setVisibility(View.VISIBLE);
	}

	/**
	 * The content without nav bar, under the loading, tips and dialog layers.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.fl_activity);
		ViewGroup content = (ViewGroup) findViewById(R.id.flContent);
		content.addView(LayoutInflater.from(this).inflate(layoutResID, content, false), 0);

		navbar = findViewById(R.id.flNavbar);
		btnLeft = (Button) findViewById(R.id.flNavLeft);
		btnRight = (Button) findViewById(R.id.flNavRight);
		textTitle = (TextView) findViewById(R.id.flNavTitle);
		loadingLayout = findViewById(R.id.flLoading);
		textLoading = (TextView) findViewById(R.id.flLoadingText);
		tipsLayout = findViewById(R.id.flTips);
		textTipsTitle = (TextView) findViewById(R.id.flTipsTitle);
		textTipsMsg = (TextView) findViewById(R.id.flTipsMsg);
		btnTips = (Button) findViewById(R.id.flTipsButton);
		dialogLayout = findViewById(R.id.flDialog);
		textDialogTitle = (TextView) findViewById(R.id.flDialogTitle);
		textDialogMsg = (TextView) findViewById(R.id.flDialogMsg);
		btnCancel = (Button) findViewById(R.id.flDialogCancel);
		btnSure = (Button) findViewById(R.id.flDialogSure);

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View.OnClickListener hideDialog = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogLayout.setVisibility(View.GONE);
			}
		};
		btnCancel.setOnClickListener(hideDialog);
		btnSure.setOnClickListener(hideDialog);
	}

	public void setNavbarTitleText(String title) {
		if (textTitle != null) {
			textTitle.setText(title);
		}
	}

	/**
	 * Whether a swipe from the left edge to the right closes the screen.
	 */
	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnable) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				swipeStartX = ev.getX() < SWIPE_EDGE * getMetricsDensity() ? ev.getX() : -1;
				swipeStartY = ev.getY();
			} else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
				float dx = ev.getX() - swipeStartX;
				swipeStartX = -1;
				if (dx > getWidth() / 3 && Math.abs(ev.getY() - swipeStartY) < dx) {
					finish();
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** the nav bar's back button, which closes the screen unless given another listener */
	public Button getLeft() {
		return btnLeft;
	}

	/** the nav bar's right button, hidden until hideRight(false) */
	public Button getRight() {
		return btnRight;
	}

	public void hideLeft(boolean hide) {
		btnLeft.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void hideRight(boolean hide) {
		btnRight.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void showLoadingLayout() {
		showLoadingLayout("努力加载中...");
	}

	/**
	 * Covers the content with a progress and msg (and hides the tips).
	 */
	public void showLoadingLayout(String msg) {
		if (loadingLayout == null) {
			return;
		}
		tipsLayout.setVisibility(View.GONE);
		textLoading.setText(msg);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/** hides the loading and the tips layer */
	public void dismissLoadingLayout() {
		if (loadingLayout == null) {
			return;
		}
		loadingLayout.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.GONE);
	}

	public void dismissProgress() {
		dismissLoadingLayout();
	}

	/**
	 * Covers the content with a notice and a button (e.g. 重试); the button hides the notice and
	 * calls listener.
	 */
	public void showTipsLayout(String title, String msg, String button, final View.OnClickListener listener) {
		if (tipsLayout == null) {
			return;
		}
		loadingLayout.setVisibility(View.GONE);
		textTipsTitle.setText(title);
		textTipsMsg.setText(msg);
		btnTips.setText(button);
		btnTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsLayout.setVisibility(View.GONE);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		tipsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the dialog layer; cancel hides it, and sure hides it unless getSure() was given
	 * another listener.
	 */
	public void showDialog(String title, String msg, String cancel, String sure) {
		textDialogTitle.setText(title);
		textDialogMsg.setText(msg);
		btnCancel.setText(cancel);
		btnSure.setText(sure);
		dialogLayout.setVisibility(View.VISIBLE);
	}

	public View getDialog() {
		return dialogLayout;
	}

	public Button getSure() {
		return btnSure;
	}

	public void showMessage(String msg) {
		NotificationsUtil.ToastMessage(mContext, msg);
	}

	public void showAlert(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * Sends a local broadcast (every receiver of the app is registered with
	 * LocalBroadcastManager).
	 */
	public void sendBroadcast(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** shows the keyboard for the view that has the focus */
	public void openKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** screen width in pixels */
	public int getWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public float getMetricsDensity() {
		return getDisplayMetrics().density;
	}

	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** the app's version name */
	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Asks title + tel, then opens the dialer with tel.
	 */
	public void call(final String tel, String title) {
		new AlertDialog.Builder(this).setMessage(title + tel).setNegativeButton("取消", null)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
					}
				}).show();
	}

	/** 分享 a picture given as Bitmap (MainActivity's share) */
	public void showShare(Context context, String platform, boolean showContentEdit, String title, String url,
			String text, Bitmap bitmap) {
		MainActivity.showShare(context, platform, showContentEdit, title, url, text, bitmap);
	}

	/** 分享 a picture given by its URL (MainActivity's share) */
	public void showShare(Context context, String platform, boolean showContentEdit, String title, String url,
			String text, String image) {
		MainActivity.showShare(context, platform, showContentEdit, title, url, text, image);
	}

	/**
	 * Lets the user shoot or pick a picture; it is saved to a file, and callBack gets the file's
	 * path with the Bitmap as its extra.
	 */
	public void BuildImageDialog(Context context, CallBack callBack) {
		mImageCallBack = callBack;
		new AlertDialog.Builder(context).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_IMAGE_PICK);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || mImageCallBack == null
				|| (requestCode != REQUEST_IMAGE_CAPTURE && requestCode != REQUEST_IMAGE_PICK)) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			// without an output file the camera hands back the picture itself
			if (data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} else if (data.getData() != null) {
			bitmap = readPicture(data.getData());
		}
		if (bitmap == null) {
			showMessage("图片读取失败");
			return;
		}
		File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
				"image_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			showMessage("图片保存失败");
			return;
		}
		mImageCallBack.setExtra(bitmap);
		mImageCallBack.onSuccess(file.getAbsolutePath());
	}

	/** a picked picture, scaled down to IMAGE_MAX_SIZE */
	private Bitmap readPicture(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > IMAGE_MAX_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 微信支付: payinfo is a type.OrderWechatPayResponse; the result comes back as the local
	 * broadcast order.wechat.success or order.wechat.fail.
	 */
	public void wxpay(String payinfo) {
		OrderWechatPayResponse res;
		try {
			res = new Gson().fromJson(payinfo, OrderWechatPayResponse.class);
		} catch (JsonSyntaxException e) {
			res = null;
		}
		if (res == null) {
			showMessage("支付信息有误");
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(this, Preferences.CONST.APP_ID);
		api.registerApp(Preferences.CONST.APP_ID);
		PayReq req = new PayReq();
		req.appId = res.appid;
		req.partnerId = res.partnerid;
		req.prepayId = res.prepayid;
		req.nonceStr = res.noncestr;
		req.timeStamp = String.valueOf(res.timestamp);
		req.packageValue = res.packageValue;
		req.sign = res.sign;
		if (!api.sendReq(req)) {
			showMessage("无法打开微信支付");
		}
	}

	/**
	 * 支付宝支付 off the main thread. Paid: ORDER_UPDATE is sent; flag 1 also goes to the order
	 * tab, and the screen closes unless flag is 3 (the auth fee screen closes on ORDER_UPDATE).
	 */
	public void alipay(final String payinfo, final int flag) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> result = new PayTask(mActivity).payV2(payinfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(result.get("resultStatus"))) {
							showMessage("支付成功");
							if (flag == 1) {
								sendBroadcast(Preferences.BROADCAST_ACTION.ORDER_GO);
								startActivity(new Intent(mContext, MainActivity.class));
							}
							sendBroadcast(Preferences.BROADCAST_ACTION.ORDER_UPDATE);
							if (flag != 3) {
								finish();
							}
						} else {
							String memo = result.get("memo");
							showMessage(memo == null || memo.length() == 0 ? "支付失败" : "支付失败：" + memo);
						}
					}
				});
			}
		}).start();
	}
}

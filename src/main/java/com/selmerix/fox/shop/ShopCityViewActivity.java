/*
 * Shows one goods item and lets the user pick spec options, set a quantity, add to cart, buy,
 * favorite, call the shop or share a link. onCreate runs linkUiVar, bindListener and ensureUi in
 * that order. ensureUi renders an item passed in the intent, or fetches one through goodDetail,
 * and setShop draws it. setStandard builds one row of option chips per spec category, and their
 * clicks go through selectBtnByIndex. That method writes the joined ids and names into textSpecid
 * and textSpec, which the buy and cart handlers read back. A local broadcast receiver refetches
 * the item after sign-in or order updates and reports successful shares.
 */
package com.selmerix.fox.shop;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.HomeBanner;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.type.ShopCityViewType.Spec;
import com.selmerix.fox.type.ShopCityViewType.Specs;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.utils.SystemUtils;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.BannerLayout;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShopCityViewActivity extends FLActivity {
	ImageButton btnBack;
	TextView textSpecid, textSpec;
	ScrollView mScrollView;
	// 幻灯
	ArrayList<HomeBanner> bannerItems = new ArrayList<HomeBanner>();
	BannerLayout bannerHome;
	TextView textMoney, textPrice, textName;
	LinearLayout llayoutBtns;
	Button btnSub, btnFav;
	TextView textSell, textDesc, textShareNum, textSpecSelect, textSpecSelect2;
	// 商家信息
	TextView textShopName2, textDistance, textAddress2, textName2, textNow2,
			textNumber, textCut, textPlus;
	// 标准
	RelativeLayout includeCart, includeSpec;
	ImageView imageTel;
	LinearLayout llayoutShopHome, llayoutS, llayoutStandard;

	ShopCityViewType shopViewType;
	String uuid, lat, lng;

	TextView textShopName, textShopDesc, textShopTime;
	ImageView imageGood, imageClose;
	Button btnAddcart, btnCancel, btngoCart, btnAdd2, btnSure2;
	/**
	 * num, spec_detail and spec_sub are scratch values: they are filled from the views right
	 * before each request, and spec_detail and spec_sub are reset to "" afterwards.
	 */
	String num, spec_detail = "", spec_sub = "";
	WebView webview;
	DisplayMetrics dm;
	/**
	 * Keyed by spec row index. The LinkedHashMap keeps insertion order.
	 */
	Map<Integer, ArrayList<Button>> maps = new LinkedHashMap<Integer, ArrayList<Button>>();
	/**
	 * Holds the selected option of each spec row, keyed by row index. Insertion order is row
	 * order, so the joined id string follows the rows: option id 3 in row 0 and id 7 in row 1 give
	 * "3,7".
	 */
	Map<Integer, Spec> result = new LinkedHashMap<Integer, Spec>();
	/**
	 * Holds the chip views of each spec row, keyed by row index. setStandard fills it, and
	 * selectBtnByIndex searches it for the row it was given.
	 */
	Map<Integer, ArrayList<TextView>> optionViews = new LinkedHashMap<Integer, ArrayList<TextView>>();
	LayoutInflater mInflater;
	/**
	 * A one-slot array, so the anonymous image callback in setShop can store the merged bitmap
	 * after setShop has returned. share reads slot 0 only when it is non-null.
	 */
	Bitmap[] bitmap;
	// 分享
	ImageView ImageShare;
	ShareType shareType;
	RoundAngleImageView imageGone;
	LinearLayout includeShare, llayoutWeixin, llayoutFriend, llayoutQQ,
			llayoutQzone, llayoutCopy, llayoutCode, llayoutSina, llayoutMsg;
	View view;
	Button btnShareCancal;
	/**
	 * True while the share panel is open. onResume uses it to close the panel with an animation
	 * when the user comes back from a share target.
	 */
	boolean is_open = false;

	/**
	 * mInflater and dm are set before ensureUi, because ensureUi can reach setStandard, which
	 * uses both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before linkUiVar, because findViewById searches it.
		this.setContentView(R.layout.activity_shop_view_city);
		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(false);
		// The receiver is registered only after ensureUi has started the first load, so broadcasts
		// sent earlier are not seen here.
		broadcastManager = LocalBroadcastManager.getInstance(mActivity);

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("jycs.fox.city.USERSIGNIN")
						|| intent.getAction().equals(
								"jycs.fox.city.ORDER_UPDATE")) {
					// Refetches with the uuid, lat and lng read in ensureUi. detailCallBack then
					// runs setShop again on the new data.
					new Api(detailCallBack, mApp).goodDetail(uuid, lat, lng);
				} else if (intent.getAction().equals(
						"jycs.fox.city.SHARE_SUCCESS")) {
					// No callback is passed, so the reply is not handled. shopViewType must
					// already be set.
					new Api(null, mApp).addShareNum(shopViewType.uuid);
				}

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("jycs.fox.city.USERSIGNIN");
		filter.addAction("jycs.fox.city.ORDER_UPDATE");
		filter.addAction("jycs.fox.city.SHARE_SUCCESS");

		broadcastManager.registerReceiver(broadcastReceiver, filter);

	}

	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		broadcastManager.unregisterReceiver(broadcastReceiver);

	}

	@Override
	public void linkUiVar() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		textSpecid = (TextView) findViewById(R.id.textSpecid);
		textSpec = (TextView) findViewById(R.id.textSpec);
		mScrollView = (ScrollView) this.findViewById(R.id.mScrollView);
		// 幻灯
		bannerHome = (BannerLayout) this.findViewById(R.id.bannerHome);

		textMoney = (TextView) findViewById(R.id.textMoney);
		textPrice = (TextView) findViewById(R.id.textPrice);
		textName = (TextView) findViewById(R.id.textName);
		llayoutBtns = (LinearLayout) this.findViewById(R.id.llayoutBtns);

		btnSub = (Button) findViewById(R.id.btnSub);
		btnFav = (Button) findViewById(R.id.btnFav);
		textSell = (TextView) findViewById(R.id.textSell);
		textDesc = (TextView) findViewById(R.id.textDesc);
		textShareNum = (TextView) findViewById(R.id.textShareNum);
		textSpecSelect = (TextView) findViewById(R.id.textSpecSelect);
		textSpecSelect2 = (TextView) findViewById(R.id.textSpecSelect2);

		// 商家信息
		textShopName2 = (TextView) findViewById(R.id.textShopName2);
		textDistance = (TextView) findViewById(R.id.textDistance);
		textAddress2 = (TextView) findViewById(R.id.textAddress2);

		includeCart = (RelativeLayout) findViewById(R.id.includeCart);
		includeSpec = (RelativeLayout) findViewById(R.id.includeSpec);
		imageTel = (ImageView) findViewById(R.id.imageTel);
		llayoutShopHome = (LinearLayout) findViewById(R.id.llayoutShopHome);

		textShopName = (TextView) findViewById(R.id.textShopName);
		textShopDesc = (TextView) findViewById(R.id.textShopDesc);
		textShopTime = (TextView) findViewById(R.id.textShopTime);

		imageGood = (ImageView) findViewById(R.id.imageGood);
		textName2 = (TextView) findViewById(R.id.textName2);
		textNow2 = (TextView) findViewById(R.id.textNow2);

		llayoutS = (LinearLayout) findViewById(R.id.llayoutS);
		llayoutStandard = (LinearLayout) findViewById(R.id.llayoutStandard);

		textCut = (TextView) findViewById(R.id.textCut);
		textPlus = (TextView) findViewById(R.id.textPlus);
		textNumber = (TextView) findViewById(R.id.textNumber);
		btnAdd2 = (Button) findViewById(R.id.btnAdd2);
		btnSure2 = (Button) findViewById(R.id.btnSure2);

		imageClose = (ImageView) findViewById(R.id.imageClose);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnAddcart = (Button) findViewById(R.id.btnAddcart);
		btngoCart = (Button) findViewById(R.id.btngoCart);

		ImageShare = (ImageView) findViewById(R.id.ImageShare);
		imageGone = (RoundAngleImageView) findViewById(R.id.imageGone);
		includeShare = (LinearLayout) findViewById(R.id.includeShare);

		llayoutWeixin = (LinearLayout) findViewById(R.id.llayoutWeixin);
		llayoutFriend = (LinearLayout) findViewById(R.id.llayoutFriend);
		llayoutQQ = (LinearLayout) findViewById(R.id.llayoutQQ);
		llayoutQzone = (LinearLayout) findViewById(R.id.llayoutQzone);
		llayoutCopy = (LinearLayout) findViewById(R.id.llayoutCopy);
		llayoutCode = (LinearLayout) findViewById(R.id.llayoutCode);
		llayoutSina = (LinearLayout) findViewById(R.id.llayoutSina);
		llayoutMsg = (LinearLayout) findViewById(R.id.llayoutMsg);
		btnShareCancal = (Button) findViewById(R.id.btnShareCancal);
		view = findViewById(R.id.view);

		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void bindListener() {
		// 分享

		btnShareCancal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing by hand clears is_open, so onResume does not animate a panel that is
				// already hidden.
				is_open = false;
				includeShare.setVisibility(View.GONE);
			}
		});
		llayoutQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share("QQ");
			}
		});
		llayoutQzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share("QZone");
			}
		});
		llayoutWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share("Wechat");
			}
		});
		llayoutFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share("WechatMoments");
			}
		});
		llayoutMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 短信分享
			}
		});
		llayoutSina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新浪
			}
		});
		llayoutCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 存二维码边框
				String url = shareType.local_good + "?good_uuid="
						+ shopViewType.uuid + "&r_uuid="
						+ mApp.getPreference("local.jycs.fox.USERID");
				// The link is local_good plus the item uuid and the stored user id as r_uuid. It
				// is encoded as a QR bitmap and saved to the gallery.
				Validate.saveImageToGallery(mContext,
						Validate.createQRImage(url));
				showMessage("二维码已保存到相册");
				includeShare.setVisibility(View.GONE);
			}
		});

		llayoutCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				String url = shareType.local_good + "?good_uuid="
						+ shopViewType.uuid + "&r_uuid="
						+ mApp.getPreference("local.jycs.fox.USERID");

				cm.setText(url);
				showMessage("已复制链接");
				includeShare.setVisibility(View.GONE);
			}
		});
		// Every action of the panel builds its link from shareType, so the panel opens only once
		// the share info has arrived.
		ImageShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareType == null) {
					showMessage("暂无分享信息");
					return;
				}
				is_open = true;
				includeShare.setVisibility(View.VISIBLE);

			}
		});
		// An empty listener makes the panel clickable, so taps inside it are consumed and do not
		// reach the views beneath.
		includeShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		llayoutCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// 将文本内容放到系统剪贴板里。
				cm.setText(shareType.download_url);
				showMessage("已复制链接");
				includeShare.setVisibility(View.GONE);
			}
		});
		// 返回
		this.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// A tap on this backdrop view closes the spec panel.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				includeSpec.setVisibility(View.GONE);
			}
		});
		imageClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				includeSpec.setVisibility(View.GONE);
			}
		});
		// Consumes taps inside the spec panel, so they do not fall through to the backdrop or the
		// page.
		includeSpec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		textSpecSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				includeSpec.setVisibility(View.VISIBLE);
			}
		});
		textSpecSelect2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				includeSpec.setVisibility(View.VISIBLE);
			}
		});
		// Consumes taps on the cart confirmation panel. Only btnCancel and btngoCart act on it.
		includeCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		btnAddcart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logged-out users go to sign-in with type 1. Every logged-out branch in this
				// activity builds that same intent.
				if (mApp.isLogged() == true) {
					includeSpec.setVisibility(View.VISIBLE);

				} else {
					Intent intent = new Intent(mContext,
							UserSigninActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mApp.isLogged() == true) {
					// The spec sent is whatever the last selectBtnByIndex call wrote into
					// textSpec/textSpecid.
					num = textNumber.getText().toString().trim();
					spec_detail = textSpec.getText().toString();
					spec_sub = textSpecid.getText().toString();

					// ShopCitySubActivity gets the spec strings, the price text as shown, the
					// trimmed quantity and the whole item object as a Serializable extra.
					Intent intent = new Intent(mContext,
							ShopCitySubActivity.class);
					intent.putExtra("spec_detail", spec_detail);
					intent.putExtra("uuid", shopViewType.uuid);
					intent.putExtra("spec_sub", spec_sub);
					intent.putExtra("name", shopViewType.name);
					intent.putExtra("good_price", textPrice.getText().toString());
					intent.putExtra("num", num);
					intent.putExtra("shopViewType", shopViewType);
					startActivity(intent);

					// selectBtnByIndex builds its strings with += on these fields, so they must be
					// empty before its next run.
					spec_detail = "";
					spec_sub = "";
				} else {
					Intent intent = new Intent(mContext,
							UserSigninActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});
		btnFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mApp.isLogged() == true) {

					// The selected state mirrors the favorite state: a selected button sends
					// action 2 to callbackUnfav, an unselected one sends 1 to callbackFav.
					if (btnFav.isSelected() == true) {
						new Api(callbackUnfav, mApp).collectAction(
								shopViewType.uuid, 2);
					} else {
						new Api(callbackFav, mApp).collectAction(
								shopViewType.uuid, 1);
					}
					// The button stays disabled until the callback re-enables it on success or
					// failure, so a second tap cannot send a request before the reply.
					btnFav.setEnabled(false);
				} else {
					Intent intent = new Intent(mContext,
							UserSigninActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}

			}
		});

		// / 文字事件
		this.textCut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = MsStringUtils.str2int(textNumber.getText().toString());
				// The quantity never drops below 1. At 1 a message is shown and the text is left
				// unchanged.
				if (n == 1) {
					showMessage("购买数量至少为1");
				} else {
					textNumber.setText((n - 1) + "");
				}
			}
		});

		this.textPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = MsStringUtils.str2int(textNumber.getText().toString());
				// The stock cap applies only when a priced spec combination has been matched. With
				// stock 5 and a shown 5, a tap shows a message and the 5 stays. With selectSpec
				// null there is no upper limit.
				if (selectSpec != null && n >= selectSpec.stock) {
					showMessage("超出商品库存");
				} else {
					textNumber.setText((n + 1) + "");
				}
			}
		});
		btnAdd2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mApp.isLogged() == true) {

					num = textNumber.getText().toString().trim();
					spec_detail = textSpec.getText().toString();
					spec_sub = textSpecid.getText().toString();

					// Re-enabled by callBackcart on both success and failure.
					btnAdd2.setEnabled(false);

					// The arguments are sent in this order: item uuid, quantity, joined spec ids,
					// joined spec names.
					new Api(callBackcart, mApp).insertCart(
							shopViewType.uuid, num, spec_sub, spec_detail);
				} else {
					Intent intent = new Intent(mContext,
							UserSigninActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}

		});

		btnSure2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mApp.isLogged() == true) {
					// Same flow as btnSub, started from inside the spec panel.
					num = textNumber.getText().toString().trim();
					spec_detail = textSpec.getText().toString();
					spec_sub = textSpecid.getText().toString();

					Intent intent = new Intent(mContext,
							ShopCitySubActivity.class);
					intent.putExtra("spec_detail", spec_detail);
					intent.putExtra("uuid", shopViewType.uuid);
					intent.putExtra("spec_sub", spec_sub);
					intent.putExtra("name", shopViewType.name);
					intent.putExtra("good_price", textPrice.getText().toString());
					intent.putExtra("num", num);
					intent.putExtra("shopViewType", shopViewType);
					startActivity(intent);

					spec_detail = "";
					spec_sub = "";

				} else {
					Intent intent = new Intent(mContext,
							UserSigninActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}

		});
		imageTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A call is offered only when the shop phone is non-empty.
				if (!TextUtils.isEmpty(shopViewType.tel)) {
					call(shopViewType.tel, "是否拨打电话：");
				} else {
					showMessage("联系电话为空");
				}
			}
		});

		llayoutShopHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only URLs containing "http" are opened. The exception is caught so that having
				// no app to handle the view intent does not end this activity.
				if (shopViewType.shop_url != null
						&& shopViewType.shop_url.contains("http")) {

					Uri content_url = Uri.parse(shopViewType.shop_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
					try {
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes both panels, including the cart confirmation shown after a successful
				// add.
				includeSpec.setVisibility(View.GONE);
				includeCart.setVisibility(View.GONE);
			}
		});
		btngoCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mApp.isLogged() == true) {

					// The CART_GO broadcast goes out before MainActivity starts, and this page
					// then finishes.
					sendBroadcast("jycs.fox.city.CART_GO");

					Intent intent = new Intent(mContext,
							MainActivity.class);
					startActivity(intent);
					finish();

				} else {
					Intent intent = new Intent(mContext,
							UserSigninActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});

	}

	// 获取分享信息
	CallBack shareCallBack = new CallBack() {
		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();
			try {
				// On a parse error shareType keeps its previous value, which is null if nothing
				// loaded earlier. The share button then refuses to open the panel.
				shareType = gson.fromJson(response, ShareType.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
		}
	};

	/**
	 * The parameter is the share target's name. The same link is built for every target. When
	 * is_buy is 0 the first picture URL is always shared. Otherwise the merged bitmap is used once
	 * it has loaded, and the picture URL is the fallback. Goods without pictures share none.
	 */
	public void share(String platformToShare) {
		if (mApp.isLogged() == true) {

			// The same link as the copy and QR actions: local_good with good_uuid and r_uuid.
			String url = shareType.local_good + "?good_uuid="
					+ shopViewType.uuid + "&r_uuid="
					+ mApp.getPreference("local.jycs.fox.USERID");
			// Null when the item has no pictures.
			String image = shopViewType.picsArr != null && shopViewType.picsArr.size() > 0 ? shopViewType.picsArr.get(0) : null;
			if (shopViewType.is_buy == 0) {
				showShare(mContext, platformToShare, true, shopViewType.name,
						url, shopViewType.sub_name, image);
			} else {
				// bitmap[0] is filled only after the async image load in setShop finishes, so an
				// early share falls back to the picture URL.
				if (bitmap != null && bitmap[0] != null) {
					LogUtils.e("bitmap");

					showShare(mContext, platformToShare, true, shopViewType.name,
							url, shopViewType.sub_name, bitmap[0]);
					imageGone.setImageBitmap(bitmap[0]);
					imageGone.setVisibility(View.GONE);
				} else {
					showShare(mContext, platformToShare, true, shopViewType.name,
							url, shopViewType.sub_name, image);
				}
			}
		} else {
			Intent intent = new Intent(mContext, UserSigninActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	@Override
	public void ensureUi() {
		// lat and lng come from stored preferences and are sent with every goodDetail request.
		uuid = getIntent().getStringExtra("uuid");
		lat = mApp.getPreference("local.jycs.fox.LAT");
		lng = mApp.getPreference("local.jycs.fox.LNG");

		shopViewType = (ShopCityViewType) getIntent().getSerializableExtra(
				"shopViewType");
		this.showLoadingLayout("努力加载中...");
		mScrollView.setVisibility(View.GONE);
		llayoutBtns.setVisibility(View.GONE);

		// A passed-in item is rendered at once without a request. Otherwise the loading layout
		// stays until detailCallBack shows the page.
		if (shopViewType != null) {
			setShop(shopViewType);
			mScrollView.setVisibility(View.VISIBLE);
			llayoutBtns.setVisibility(View.VISIBLE);
			this.dismissLoadingLayout();
		} else {
			new Api(detailCallBack, mApp).goodDetail(uuid, lat, lng);
		}

		// 获取分享信息
		new Api(shareCallBack, mApp).share();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reached after returning from a share target while the panel was open. The flag is
		// cleared first, so the animation runs once.
		if (is_open == true) {
			is_open = false;
			SystemUtils.hiddenScrollAnim(includeShare);
		}

	}

	public void setShop(ShopCityViewType shopViewType) {
		textName.setText(shopViewType.name);
		textName2.setText(shopViewType.name);
		textSell.setText("已售" + shopViewType.sales_num);
		textShareNum.setText(shopViewType.share_num + "人正在分享");
		textDesc.setText(shopViewType.sub_name);

		// Commission is the sum of the three brokerage strings. For example "1.5", "0.5" and "1"
		// give 3.0, which formateRate then formats.
		double money = MsStringUtils.str2double(shopViewType.brokerage1)
				+ MsStringUtils.str2double(shopViewType.brokerage2)
				+ MsStringUtils.str2double(shopViewType.brokerage3);
		textMoney.setText(Validate.formateRate(money + ""));

		textShopDesc.setText(shopViewType.desc);

		textPrice.setText(shopViewType.good_price);
		textNow2.setText(shopViewType.good_price);

		textAddress2.setText(shopViewType.address);
		textShopName2.setText(shopViewType.shop_name);
		textShopName.setText("店铺名称：" + shopViewType.shop_name);
		// Each time is cut at its first space, so only the part before it is shown. start_time and
		// end_time must be non-null here.
		textShopTime.setText("有效期："
				+ shopViewType.start_time.split(" ")[0] + " 至 "
				+ shopViewType.end_time.split(" ")[0]);

		// distance is in kilometres. Up to 1.0 it is shown in metres, so 0.35 becomes 350 before
		// formatting plus "m". Above 1.0 it keeps km. A null or empty value shows "0m".
		if (shopViewType.distance != null && !"".equals(shopViewType.distance)) {
			double distance = MsStringUtils.str2double(shopViewType.distance);
			if (distance <= 1.0) {
				textDistance.setText(Validate.formatStr(MsStringUtils
						.formatDouble(distance * 1000))
						+ "m");

			} else {
				textDistance.setText(MsStringUtils.formatDouble(distance)
						+ "km");
			}
		} else {
			textDistance.setText(0 + "m");
		}
		// 商品图片、幻灯及分享用的合成图
		if (shopViewType.picsArr != null && shopViewType.picsArr.size() > 0) {
			ImageLoaderUtil.setImage(imageGood, shopViewType.picsArr.get(0),
					R.mipmap.default_image150);

			// Cleared first, so a re-render after a refetch does not add the pictures twice.
			bannerItems.clear();
			for (int i = 0; i < shopViewType.picsArr.size(); i++) {
				bannerItems.add(new HomeBanner(shopViewType.picsArr.get(i)));
			}
			bannerHome.update(mActivity);
			bannerHome.refresh(bannerItems, 3);

			if (!TextUtils.isEmpty(shopViewType.picsArr.get(0))) {

				// A fresh one-slot array per render. The callback merges the loaded picture with a
				// bundled image, and share uses the result once it is ready.
				bitmap = new Bitmap[1];
				getMetricsDensity();
				AsyncImageUtils.loadUrlDrawable(mContext,
						shopViewType.picsArr.get(0),
						new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView,
									Bitmap bm, String url, boolean fromCache) {
								if (bm != null) {
									bitmap[0] = Validate
											.mergeBitmap(
													bm,
													AsyncImageUtils
															.readBitMap(
																	mContext,
																	R.mipmap.auth_shop3));
								}
							}
						});
			} else {
				// Reached when picsArr has entries but the first one is an empty string.
				imageGone.setImageResource(R.mipmap.personal_defaulthead);
			}
		}

		// Spec rows appear only when is_spec is 1. selectBtnByIndex also only builds a selection
		// in that case.
		if (shopViewType.is_spec == 1) {
			// Counts the categories with spec_type 1. That count equals the size of the filtered
			// list passed to setStandard.
			int lengthall = 0;
			ArrayList<Specs> spec_detail = new ArrayList<Specs>();
			for (int m = 0; m < shopViewType.spec_detail.size(); m++) {
				if (shopViewType.spec_detail.get(m).spec_type == 1) {
					lengthall++;

					ArrayList<Spec> spec = shopViewType.spec_detail.get(m).spec;
					if (spec.size() > 0) {
						for (int n = 0; n < spec.size(); n++) {
							// Options of type 0 are removed in place from the item's own lists.
							// n-- makes the loop recheck the index that the next option shifted
							// into. With types [0, 0, 1], index 0 is checked twice, each time
							// removing an entry, and only the type-1 option remains.
							if (spec.get(n).type == 0) {
								spec.remove(n);
								n--;
							}

						}
					}
					spec_detail.add(shopViewType.spec_detail.get(m));
				}
			}
			// setStandard clears llayoutStandard first, so re-rendering replaces the rows.
			setStandard(spec_detail, lengthall);
			llayoutS.setVisibility(View.VISIBLE);
		} else {
			llayoutS.setVisibility(View.GONE);
		}

		// is_collect 0 means not favorited. Any other value marks the button selected.
		if (shopViewType.is_collect == 0) {
			btnFav.setSelected(false);

		} else {
			btnFav.setSelected(true);
		}

		// The descPics list takes precedence. Otherwise desc_pics is read as comma-separated names
		// that setImageNames prefixes with the media host.
		if (shopViewType.descPics != null && shopViewType.descPics.size() > 0) {
			setImages(shopViewType.descPics);
		} else {
			// desc_pics must be non-null when descPics is null or empty.
			if (shopViewType.desc_pics.length() > 0) {

				String[] pics = shopViewType.desc_pics.split(",");

				setImageNames(pics);
			}
		}
	}

	private void setImages(ArrayList<String> descPics) {

		StringBuilder stringBuilder = new StringBuilder();

		// The split result is not stored. The tags below are built from the descPics argument
		// only.
		shopViewType.desc_pics.split(",");

		// 添加文本内容
		for (int i = 0; i < descPics.size(); i++) {// 设置富文本

			// Each picture becomes an img tag. The page style makes every image a full-width
			// block.
			stringBuilder.append("<img src=\"" + descPics.get(i)
					+ "\" alt=\"\" title=\"\" align=\"\" />");
		}

		String desc = "<html>"
				+ "<head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=no\">"
				+ "<style>" + "img { display:block;width:100%; margin:0 auto;}"
				+ "</style>" + "</head>"
				+ "<body style=\"width:device-width - 10;\">"
				+ stringBuilder.toString() + "</body>" + "</html>";
		LogUtils.e(desc);
		// The HTML is handed to the WebView as UTF-8 text/html data.
		webview.loadData(desc, "text/html; charset=utf-8", "utf-8");
	}

	private void setImageNames(String[] descPics) {
		StringBuilder stringBuilder = new StringBuilder();

		// 添加文本内容
		for (int i = 0; i < descPics.length; i++) {// 设置富文本
			// Each name is prefixed with a fixed media host URL to form the image source.
			stringBuilder.append("<img src=\"http://media.example/" + descPics[i]
					+ "\" alt=\"\" title=\"\" align=\"\" />");
		}

		String desc = "<html>"
				+ "<head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=no\">"
				+ "<style>" + "img { display:block;width:100%; margin:0 auto;}"
				+ "</style>" + "</head>"
				+ "<body style=\"width:device-width - 10;\">"
				+ stringBuilder.toString() + "</body>" + "</html>";
		LogUtils.e(desc);
		webview.loadData(desc, "text/html; charset=utf-8", "utf-8");
	}

	/**
	 * The specArr entry whose ids equal the current joined selection. It is null until a match has
	 * been found, and it supplies the shown price and the stock cap.
	 */
	ShopCityViewType.SpecPrice selectSpec;

	/**
	 * Builds one row of option chips per category, for the first length entries of spec_detail.
	 * Each row's chips are stored in optionViews under the row index, and that index is the key
	 * selectBtnByIndex matches on.
	 */
	protected void setStandard(ArrayList<ShopCityViewType.Specs> spec_detail,
			int length) {
		this.llayoutStandard.removeAllViews();

		for (int i = 0; i < length; i++) {
			final Specs category = spec_detail.get(i);
			final int index = i;
			View item = mInflater.inflate(R.layout.list_item_goods_more_standard,
					null);
			TextView textStandard = (TextView) item
					.findViewById(R.id.textStandard);
			textStandard.setText(category.name + "：");

			LinearLayout llayoutInfo = (LinearLayout) item
					.findViewById(R.id.llayoutInfo);
			llayoutInfo.removeAllViews();
			// 根据屏幕宽度动态生成分类子项
			int screenWidth = dm.widthPixels;
			// 减去部分padding
			int displayWidth = screenWidth - (int) (14 * dm.density);

			ArrayList<ShopCityViewType.Spec> options = category.spec;
			int subTitleWidthCount = 0;
			LinearLayout llayoutSubTitle = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llayoutSubTitle.setLayoutParams(params);
			llayoutSubTitle.setOrientation(LinearLayout.HORIZONTAL);
			llayoutInfo.addView(llayoutSubTitle);

			ArrayList<TextView> texts = new ArrayList<TextView>();
			// 循环添加子项
			for (int n = 0; n < options.size(); n++) {
				// Writes the category name into each option object, so the shared Spec carries its
				// row name.
				options.get(n).spec_name = category.name;
				// 子项样式布局
				final TextView textSort = new TextView(mContext);

				LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) (32 * dm.density));
				paramsText.leftMargin = (int) (10 * dm.density);
				textSort.setLayoutParams(paramsText);
				textSort.setTextAppearance(mContext, R.style.btn_spec_Style2);
				textSort.setBackgroundResource(R.drawable.btn_spec_selector);
				textSort.setPadding((int) (10 * dm.density), 1,
						(int) (10 * dm.density), 1);
				textSort.setGravity(Gravity.CENTER);
				textSort.setText(options.get(n).name);
				// The tag carries the Spec, so the click handler knows which option was tapped
				// without a lookup.
				textSort.setTag(options.get(n));
				textSort.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView button = (TextView) v;
						selectBtnByIndex(
								(ShopCityViewType.Spec) button.getTag(), index);

					}
				});

				// 计算子项占用控件宽度
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				// UNSPECIFIED measuring gives the chip's natural width before any layout pass.
				textSort.measure(w, h);
				int textSortMeasuredWidth = textSort.getMeasuredWidth()
						+ (int) (10 * dm.density);
				// 如果一行显示不下换行
				if (subTitleWidthCount + textSortMeasuredWidth > displayWidth) {
					// ...new 一条线性布局
					Log.e(TAG, "new llayoutSubTitle");
					llayoutSubTitle = new LinearLayout(mContext);
					LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsNew.topMargin = (int) (10 * dm.density);
					llayoutSubTitle.setLayoutParams(paramsNew);
					llayoutSubTitle.setOrientation(LinearLayout.HORIZONTAL);
					llayoutInfo.addView(llayoutSubTitle);

					subTitleWidthCount = 0;
				}

				llayoutSubTitle.addView(textSort);
				subTitleWidthCount = subTitleWidthCount + textSortMeasuredWidth;
				texts.add(textSort);
			}

			// Stored under the loop index, which is the same value the chips' click handlers pass
			// as the row index.
			optionViews.put(i, texts);

			// Each row preselects its first option. While rows are still being built, result
			// covers only rows 0..i. Only after the last row does textSpecid hold a full default
			// such as "3,7". A row left without options (none in stock) preselects nothing.
			if (options.size() > 0) {
				selectBtnByIndex(options.get(0), index);
			}

			this.llayoutStandard.addView(item);

		}

	}

	public void selectBtnByIndex(ShopCityViewType.Spec spec, int index) {

		// In row index, the option whose id equals spec's is marked selected and stored in result
		// under the row index, and every other option of that row is unmarked. spec must not be
		// null. Rows other than index are left as they are.
		if (optionViews.size() != 0) {

			// Only the entry whose key equals index is touched. This gives the same result as
			// looking that key up directly.
			Iterator<Integer> iter = optionViews.keySet().iterator();
			while (iter.hasNext()) {
				Integer key = iter.next();
				if (index == key) {
					ArrayList<TextView> options = optionViews.get(key);
					for (int m = 0; m < options.size(); m++) {
						TextView button = options.get(m);
						ShopCityViewType.Spec spec2 = (ShopCityViewType.Spec) button
								.getTag();

						// Exactly the chips matching spec's id become selected. The matched option
						// is then recorded for this row.
						if (spec.id == spec2.id) {
							button.setSelected(true);
							result.put(index, spec2);
							Log.e(TAG, "btn click--------" + index + "--------"
									+ spec2.id);
						} else {
							button.setSelected(false);
						}
					}
				}
			}

		}

		// With specs, every recorded row is joined in row order. These appends rely on spec_sub
		// and spec_detail starting empty, which is why every caller path resets them.
		if (shopViewType.is_spec == 1) {

			Iterator<Integer> iter = result.keySet().iterator();
			while (iter.hasNext()) {
				Integer key = iter.next();
				ShopCityViewType.Spec spec2 = result.get(key);
				spec_sub += spec2.id + ",";
				spec_detail += spec2.name + ",";

			}
			// Drops the trailing comma: "3,7," becomes "3,7", and "Red,L," becomes "Red,L".
			spec_sub = spec_sub.substring(0, spec_sub.length() - 1);
			spec_detail = spec_detail.substring(0, spec_detail.length() - 1);

			for (int i = 0; i < shopViewType.specArr.size(); i++) {
				// The joined ids must equal an entry's ids string exactly, including order, to
				// pick its price and stock.
				if (spec_sub.equals(shopViewType.specArr.get(i).ids)) {
					selectSpec = shopViewType.specArr.get(i);
					break;
				}
			}
			if (selectSpec != null) {
				textPrice.setText(selectSpec.price);
				textNow2.setText("￥" + selectSpec.price);
			}

			// The hidden views hold the selection that the buy and cart handlers read back.
			// textSpecSelect2 shows the names to the user.
			textSpec.setText(spec_detail);
			textSpecid.setText(spec_sub);
			textSpecSelect2.setText(spec_detail);
			// Reset, so the next call's appends start empty.
			spec_detail = "";
			spec_sub = "";
		} else {
			spec_detail = "";
			spec_sub = "";
		}

	}

	// 收藏商品回调
	CallBack callbackFav = new CallBack() {
		@Override
		public void onSuccess(String t) {
			try {
				showMessage("收藏成功");
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Only a successful reply flips the favorite state. A failure re-enables the button
			// and leaves the state unchanged.
			btnFav.setSelected(true);
			btnFav.setEnabled(true);
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			showMessage(strMsg);
			btnFav.setEnabled(true);
		}
	};

	CallBack callbackUnfav = new CallBack() {
		@Override
		public void onSuccess(String t) {
			try {
				// 取消成功
				showMessage("取消收藏");
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			btnFav.setSelected(false);
			btnFav.setEnabled(true);
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			// The same expired-login handling as detailCallBack.
			if (strMsg.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			} else {
				showMessage(strMsg);
			}
			btnFav.setEnabled(true);
		}
	};

	CallBack detailCallBack = new CallBack() {
		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();
			try {
				// Replaces the shared item with the fetched one before rendering. setShop is
				// skipped if parsing yields null.
				shopViewType = gson.fromJson(response, ShopCityViewType.class);

				if (shopViewType != null) {
					setShop(shopViewType);
				}

			} catch (JsonIOException e) {
				e.printStackTrace();
			}

			// The page is revealed and the loading layout dismissed even when nothing was
			// rendered.
			mScrollView.setVisibility(View.VISIBLE);
			llayoutBtns.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			// Any failure message containing "登录" is treated as an expired login. The token, phone
			// and push preferences are cleared and sign-in opens. The same handling appears in
			// callbackUnfav and callBackcart.
			if (strMsg.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			} else {
				showMessage(strMsg);
			}
		}
	};

	// 加入购物袋回调
	CallBack callBackcart = new CallBack() {
		@Override
		public void onSuccess(String t) {
			btnAdd2.setEnabled(true);
			// Shows the cart confirmation panel, from which btngoCart or btnCancel continue.
			includeCart.setVisibility(View.VISIBLE);

			// The CART_ADD broadcast is sent only after the server accepts the add.
			sendBroadcast("jycs.fox.city.CART_ADD");
			spec_detail = "";
			spec_sub = "";
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			if (strMsg.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			} else {
				showMessage(strMsg);
			}
			// The button is re-enabled and the scratch strings reset on failure as well, matching
			// the success path.
			btnAdd2.setEnabled(true);
			spec_detail = "";
			spec_sub = "";
		}

	};
}

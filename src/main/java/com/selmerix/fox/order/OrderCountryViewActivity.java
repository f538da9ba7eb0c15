/*
 * Shows one order's details fetched by its order number: address, prices, courier, invoice, goods
 * rows, and a set of action buttons chosen from the order's status and type. onCreate binds the
 * views and listeners, then ensureUi starts the order-detail and share-config requests. callBack
 * fills the screen and sets the button labels. The click handlers branch on those labels, so the
 * labels decide which action a tap sends. Order actions return through actionCallBack, which
 * reports by the shared flag and reloads the order. Goods taps go through goodCallBack, which
 * either opens the product screen or shows the share panel.
 */
package com.selmerix.fox.order;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.shop.ShopPayActivity;
import com.selmerix.fox.type.OrderType;
import com.selmerix.fox.type.OrderView2;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.utils.SystemUtils;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;

import java.util.ArrayList;

public class OrderCountryViewActivity extends FLActivity {

	/**
	 * Hidden by ensureUi and made visible only once a detail or goods result has been handled, so
	 * a half-filled screen is never shown.
	 */
	ScrollView mScrollView;
	LinearLayout llayoutShops;
	TextView textUserName, textUserTel, textUserAddress, textGoodPrice, textMoney, textFree, textTotal, textCreate, textFreeName, textFreeNo, textFreeLook, textInvoice;
	TextView textRemark;
	LinearLayout llayoutFree;
	LinearLayout llayoutBtns;
	Button btnSure, btnCancal, btnLook;
	LocalBroadcastManager broadcastManager;

	BroadcastReceiver subBroadcastReceiver;
	/**
	 * Set by the button handlers just before an order action (1 cancel, 2 delete, 3 confirm
	 * receipt, 4 refund). actionCallBack reads it to pick its success message.
	 */
	int flag = 0;

	String order_sn;
	/**
	 * Null until callBack's first successful parse. The button row is hidden in ensureUi and is
	 * shown only by callBack after this is set.
	 */
	OrderView2 orderViewType;
	/**
	 * Filled by goodCallBack. share(), the copy-link handler and the SHARE_SUCCESS receiver all
	 * read it.
	 */
	ShopCityViewType shopViewType;
	ShareType shareType;
	String uuid = "";
	/**
	 * 1 makes goodCallBack open the share panel; 0 makes it open the product screen.
	 */
	int select = 0;
	RoundAngleImageView imageGone;
	LinearLayout includeShare;
	LinearLayout llayoutWeixin, llayoutFriend, llayoutQQ, llayoutQzone, llayoutCopy, llayoutCode, llayoutSina, llayoutMsg;
	Button btnShareCancal;
	LayoutInflater mInflater;
	/**
	 * True while the share panel is shown, so onResume can slide it away when the user returns
	 * from a share target.
	 */
	boolean is_open = false;
	/**
	 * A one-slot array, so the async image callback can fill it after goodCallBack has returned.
	 * share() uses slot 0 only once it is non-null.
	 */
	Bitmap[] bitmap;

	/**
	 * On a parse error shareType keeps its old value, which is null before any success. The
	 * per-good share button checks for that null.
	 */
	CallBack shareCallBack = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				shareType = gson.fromJson(response, ShareType.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}
	};

	CallBack callBack = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				orderViewType = gson.fromJson(response, OrderView2.class);
				if (orderViewType != null) {
					// The address line is a fixed prefix followed by province, city, area and
					// street, joined with no separator.
					textUserName.setText(orderViewType.addressInfo.name);
					textUserTel.setText(orderViewType.addressInfo.tel);
					textUserAddress
							.setText("收货地址："
									+ (orderViewType.addressInfo.province
											+ orderViewType.addressInfo.city
											+ orderViewType.addressInfo.area + orderViewType.addressInfo.address));
					textGoodPrice.setText(orderViewType.good_price);
					textMoney.setText(orderViewType.pay_price);
					textFree.setText(orderViewType.courier_price);
					textTotal.setText("￥" + orderViewType.pay_price);
					textCreate.setText(orderViewType.created_at);
					// The courier row shows only for a non-empty courier name. A null or "" name
					// hides it, and the tracking links inside it with it.
					if (orderViewType.courier_name != null && orderViewType.courier_name.length() > 0) {
						textFreeName.setText(orderViewType.courier_name);
						textFreeNo.setText(orderViewType.courier_no);
						llayoutFree.setVisibility(View.VISIBLE);
					} else {
						llayoutFree.setVisibility(View.GONE);
					}
					// is_invoice is compared as the string "1". For example, title A and company B
					// display as "A(B)".
					if (orderViewType.is_invoice.equals("1")) {
						textInvoice.setText(orderViewType.invoice_title + "(" + orderViewType.company_name + ")");
					} else {
						textInvoice.setText("");
					}
					if (orderViewType.goodList != null) {
						setGood(orderViewType.goodList);
					}
					textRemark.setText(orderViewType.remark);
					// Reset on every reload. Only status 2 shows it again.
					btnLook.setVisibility(View.GONE);
					// The labels set here drive the click handlers, which compare label text. For
					// example, status 0 gives cancel plus pay, status 2 gives refund plus confirm
					// receipt plus tracking, and statuses 3, -1, -4 and unknown values leave only
					// delete on btnCancal.
					switch (orderViewType.status) {
					case 0:
						btnCancal.setText("取消订单");
						btnSure.setText("立即支付");
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					case 1:
						// Status 1 shows only btnSure, labelled refund. Type 1 orders show the row
						// only when canRefund is 1; other types always show it.
						if (orderViewType.type == 1) {
							btnCancal.setText("申请退款");
							btnCancal.setVisibility(View.GONE);
							btnSure.setText("申请退款");
							btnSure.setVisibility(View.VISIBLE);
							if (orderViewType.canRefund == 1) {
								llayoutBtns.setVisibility(View.VISIBLE);
							} else {
								llayoutBtns.setVisibility(View.GONE);
							}
						} else {
							btnCancal.setText("申请退款");
							btnCancal.setVisibility(View.GONE);
							btnSure.setText("申请退款");
							btnSure.setVisibility(View.VISIBLE);
							llayoutBtns.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						btnCancal.setText("申请退款");
						btnCancal.setVisibility(View.VISIBLE);
						btnSure.setText("确认收货");
						btnSure.setVisibility(View.VISIBLE);
						btnLook.setVisibility(View.VISIBLE);
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					case 3:
						btnCancal.setText("删除订单");
						btnCancal.setVisibility(View.VISIBLE);
						btnSure.setText("删除订单");
						btnSure.setVisibility(View.GONE);
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					case -1:
						btnCancal.setText("删除订单");
						btnCancal.setVisibility(View.VISIBLE);
						btnSure.setText("删除订单");
						btnSure.setVisibility(View.GONE);
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					// Status -2 hides the whole row and leaves the button labels from any earlier
					// load unchanged.
					case -2:
						llayoutBtns.setVisibility(View.GONE);
						break;
					case -3:
						btnCancal.setText("退款记录");
						btnCancal.setVisibility(View.GONE);
						btnSure.setText("退款记录");
						btnSure.setVisibility(View.VISIBLE);
						// Status -3 offers the refund record on btnSure, but type 1 orders hide
						// the row entirely.
						if(orderViewType.type == 1){
							llayoutBtns.setVisibility(View.GONE);
						}else{
							llayoutBtns.setVisibility(View.VISIBLE);
						}
						break;
					case -4:
						btnCancal.setText("删除订单");
						btnCancal.setVisibility(View.VISIBLE);
						btnSure.setText("删除订单");
						btnSure.setVisibility(View.GONE);
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					default:
						btnCancal.setText("删除订单");
						btnCancal.setVisibility(View.VISIBLE);
						btnSure.setText("立即支付");
						btnSure.setVisibility(View.GONE);
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// Runs even after a parse error or a null result, so the loading layout never stays on
			// screen after a response.
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			// A failure message containing the login word clears the stored token, phone and push
			// preferences, then opens sign-in. Any other failure is only shown.
			if (message.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			} else {
				showMessage(message);
			}
		}
	};

	CallBack actionCallBack = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// flag is never reset, so the message matches the action most recently sent.
			if (flag == 1) {
				showMessage("取消订单成功");
			} else if (flag == 3) {
				showMessage("确认成功");
			} else if (flag == 2) {
				showMessage("订单已删除");
			} else if (flag == 5) {
				showMessage("已提交，请等待审核");
			} else if (flag == 4) {
				showMessage("提交成功");
			}
			// Reloads the detail so the labels and visibility follow the order's new status.
			new Api(callBack, mApp).orderDetail(order_sn);
		}

		@Override
		public void onFailure(String message) {
			// A failed action shows the message and leaves the screen as it was, without a reload.
			showMessage(message);
		}
	};

	/**
	 * This handles goodDetail results for both the share button and a tap on a goods image, and
	 * select decides which path runs.
	 */
	CallBack goodCallBack = new CallBack() {

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
		}

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				shopViewType = gson.fromJson(response, ShopCityViewType.class);
				if (select == 1) {
					final String url = shareType.mall_good + "?good_uuid=" + shopViewType.uuid + "&r_uuid="
							+ mApp.getPreference("local.jycs.fox.USERID");
					// Uses only the first picture. If it is non-empty, a fresh bitmap slot is made
					// and the image loads asynchronously. Until the load finishes, share() falls
					// back to the picture URL.
					if (!TextUtils.isEmpty(shopViewType.picsArr.get(0))) {
						bitmap = new Bitmap[1];
						getMetricsDensity();
						AsyncImageUtils.loadUrlDrawable(mContext, shopViewType.picsArr.get(0),
								new UrlImageViewCallback() {

									@Override
									public void onLoaded(ImageView arg0, Bitmap loadedBitmap, String arg2, boolean arg3) {
										if (loadedBitmap != null) {
											// Merges the loaded image with a bundled mipmap. A
											// failed load leaves the slot null.
											bitmap[0] = Validate.mergeBitmap(
													loadedBitmap,
													AsyncImageUtils.readBitMap(mContext,
															R.mipmap.auth_shop3));
										}
									}
								});
					} else {
						// With no first picture, the hidden imageGone gets the default image
						// instead.
						imageGone.setImageResource(R.mipmap.personal_defaulthead);
					}
					// The panel opens at once, without waiting for the image to load.
					is_open = true;
					includeShare.setVisibility(View.VISIBLE);
				} else {
					// Passes both the tapped uuid and the parsed detail, so the product screen
					// receives the data already fetched.
					Intent intent = new Intent();
					intent.setClass(mActivity, ShopCountryViewActivity.class);
					intent.putExtra("uuid", uuid);
					intent.putExtra("shopViewType", shopViewType);
					mActivity.startActivity(intent);
				}

			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
	};

	/**
	 * linkUiVar must run before bindListener and ensureUi, because both dereference the view
	 * fields it assigns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.navSetContentView(R.layout.activity_order_view_country);
		mInflater = (LayoutInflater) this.mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linkUiVar();
		bindListener();
		ensureUi();
		setSwipeBackEnable(true);
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		// ORDER_UPDATE reloads the detail with the stored order_sn. SHARE_SUCCESS reports a share
		// for the last goods detail, with no callback for the result.
		subBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("jycs.fox.city.ORDER_UPDATE")) {
					new Api(callBack, mApp).orderDetail(order_sn);
				} else if (intent.getAction().equals("jycs.fox.city.SHARE_SUCCESS")) {
					new Api(null, mApp).addShareNum(shopViewType.uuid);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("jycs.fox.city.ORDER_UPDATE");
		filter.addAction("jycs.fox.city.SHARE_SUCCESS");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		broadcastManager.registerReceiver(subBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(subBroadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		llayoutShops = (LinearLayout) findViewById(R.id.llayoutShops);
		textUserName = (TextView) findViewById(R.id.textUserName);
		textUserTel = (TextView) findViewById(R.id.textUserTel);
		textUserAddress = (TextView) findViewById(R.id.textUserAddress);
		textGoodPrice = (TextView) findViewById(R.id.textGoodPrice);
		textMoney = (TextView) findViewById(R.id.textMoney);
		textFree = (TextView) findViewById(R.id.textFree);
		textTotal = (TextView) findViewById(R.id.textTotal);
		textCreate = (TextView) findViewById(R.id.textCreate);
		textFreeName = (TextView) findViewById(R.id.textFreeName);
		textFreeNo = (TextView) findViewById(R.id.textFreeNo);
		textFreeLook = (TextView) findViewById(R.id.textFreeLook);
		textInvoice = (TextView) findViewById(R.id.textInvoice);
		llayoutFree = (LinearLayout) findViewById(R.id.llayoutFree);
		textRemark = (TextView) findViewById(R.id.textRemark);
		llayoutBtns = (LinearLayout) findViewById(R.id.llayoutBtns);
		btnSure = (Button) findViewById(R.id.btnSure);
		btnCancal = (Button) findViewById(R.id.btnCancal);
		btnLook = (Button) findViewById(R.id.btnLook);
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
	}

	/**
	 * Builds the link from shareType's base, the good's uuid and the stored user id. When is_buy
	 * is 0 the first picture URL is shared. Otherwise the merged bitmap is shared if it has
	 * loaded, and the URL if not. Logged-out users go to sign-in with type 1 and nothing is
	 * shared.
	 */
	public void share(String shareTag) {
		if (mApp.isLogged()) {
			String url = shareType.mall_good + "?good_uuid=" + shopViewType.uuid + "&r_uuid="
					+ mApp.getPreference("local.jycs.fox.USERID");
			if (shopViewType.is_buy == 0) {
				showShare(mContext, shareTag, true, shopViewType.name, url, shopViewType.sub_name,
						shopViewType.picsArr.get(0));
			} else {
				if (bitmap != null && bitmap[0] != null) {
					LogUtils.e("bitmap");
					showShare(mContext, shareTag, true, shopViewType.name, url, shopViewType.sub_name, bitmap[0]);
					// imageGone receives the bitmap but stays GONE.
					imageGone.setImageBitmap(bitmap[0]);
					imageGone.setVisibility(View.GONE);
				} else {
					showShare(mContext, shareTag, true, shopViewType.name, url, shopViewType.sub_name,
							shopViewType.picsArr.get(0));
				}
			}

		} else {
			Intent intent = new Intent(mContext, UserSigninActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	@Override
	public void bindListener() {
		// Closing the panel clears is_open, so onResume does not animate an already hidden panel.
		btnShareCancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				is_open = false;
				includeShare.setVisibility(View.GONE);
			}
		});
		llayoutQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share("QQ");
			}
		});
		llayoutQzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share("QZone");
			}
		});
		llayoutWeixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share("Wechat");
			}
		});
		llayoutFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share("WechatMoments");
			}
		});
		llayoutMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		llayoutSina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share("SinaWeibo");
			}
		});
		// Copies the same link that share() builds, then hides the panel without clearing is_open.
		llayoutCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String url = shareType.mall_good + "?good_uuid=" + shopViewType.uuid + "&r_uuid="
						+ mApp.getPreference("local.jycs.fox.USERID");
				cm.setText(url);
				showMessage("已复制链接");
				includeShare.setVisibility(View.GONE);
			}
		});
		// An empty listener makes the panel clickable, so taps on its background are consumed
		// there instead of reaching views underneath.
		includeShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		llayoutCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(shareType.mall_good + "?good_uuid=" + shopViewType.uuid + "&r_uuid="
						+ mApp.getPreference("local.jycs.fox.USERID"));
				showMessage("已复制链接");
				includeShare.setVisibility(View.GONE);
			}
		});

		// 查看物流 (btnLook) opens the same logistics link.
		View.OnClickListener look = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The link is built from the order's courier code and tracking number, read when
				// tapped.
				String url = "http://m.kuaidi100.com/index_all.html?type=" + orderViewType.courier_code + "&postid="
						+ orderViewType.courier_no;
				if (url.startsWith("http://") || url.startsWith("https://")) {
					Uri content_url = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
					// startActivity throws when no app handles the view intent. Catching the
					// exception keeps that case from crashing the screen.
					try {
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		textFreeLook.setOnClickListener(look);
		btnLook.setOnClickListener(look);
		// Acts on the label set by callBack, so a label the switch did not set does nothing here.
		btnCancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String textCancal = btnCancal.getText().toString();
				if (textCancal.equals("删除订单")) {
					// flag must be set before the request so that actionCallBack shows the message for
					// this action when it completes.
					flag = 2;
					new Api(actionCallBack, mApp).orderAction(orderViewType.order_sn, 2);
				} else if (textCancal.equals("取消订单")) {
					flag = 1;
					new Api(actionCallBack, mApp).orderAction(orderViewType.order_sn, 1);
				} else if (textCancal.equals("申请退款")) {
					// Type 1 orders ask for a refund directly with action 4. Other types open
					// OrderServiceActivity with type 2 and a copy of the order's status, type,
					// price, courier fee and number.
					if(orderViewType.type == 1){
						flag = 4;
						new Api(actionCallBack, mApp).orderAction(orderViewType.order_sn, 4);
					}else{
						Intent intent = new Intent(mContext, OrderServiceActivity.class);
						OrderType orderType = new OrderType();
						orderType.status = orderViewType.status;
						orderType.type = orderViewType.type;
						orderType.pay_price = orderViewType.pay_price;
						orderType.courier_price = orderViewType.courier_price;
						orderType.order_sn = orderViewType.order_sn;
						intent.putExtra("orderType", orderType);
						intent.putExtra("type", 2);
						mActivity.startActivity(intent);
					}
				}
			}
		});
		// Confirm receipt sends action 3. Pay opens the payment screen with type 1 and flag 2.
		// Refund follows the same rules as btnCancal. Refund record opens the service-info screen,
		// passing the order's own type.
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String textSure = btnSure.getText().toString();
				if (textSure.equals("确认收货")) {
					flag = 3;
					new Api(actionCallBack, mApp).orderAction(orderViewType.order_sn, 3);
				} else if (textSure.equals("立即支付")) {
					Intent intent = new Intent(mContext, ShopPayActivity.class);
					// Unlike the refund copy, this one carries no courier price.
					OrderType orderType = new OrderType();
					orderType.status = orderViewType.status;
					orderType.type = orderViewType.type;
					orderType.pay_price = orderViewType.pay_price;
					orderType.order_sn = orderViewType.order_sn;
					intent.putExtra("orderType", orderType);
					intent.putExtra("type", 1);
					intent.putExtra("flag", 2);
					mActivity.startActivity(intent);
				} else if (textSure.equals("申请退款")) {
					if(orderViewType.type == 1){
						flag = 4;
						new Api(actionCallBack, mApp).orderAction(orderViewType.order_sn, 4);
					}else{
						Intent intent = new Intent(mContext, OrderServiceActivity.class);
						OrderType orderType = new OrderType();
						orderType.status = orderViewType.status;
						orderType.type = orderViewType.type;
						orderType.pay_price = orderViewType.pay_price;
						orderType.courier_price = orderViewType.courier_price;
						orderType.order_sn = orderViewType.order_sn;
						intent.putExtra("orderType", orderType);
						intent.putExtra("type", 2);
						mActivity.startActivity(intent);
					}
				} else if (textSure.equals("退款记录")) {
					Intent intent = new Intent(mContext, OrderServiceInfoActivity.class);
					OrderType orderType = new OrderType();
					orderType.status = orderViewType.status;
					orderType.type = orderViewType.type;
					orderType.pay_price = orderViewType.pay_price;
					orderType.order_sn = orderViewType.order_sn;
					intent.putExtra("orderType", orderType);
					intent.putExtra("type", orderViewType.type);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void ensureUi() {
		// The two requests run independently and can finish in either order. That is why goods
		// rows can appear while shareType is still null.
		this.setNavbarTitleText("订单详情");
		// order_sn from the intent is used for every reload, both here and from actionCallBack and the
		// broadcast receiver.
		order_sn = getIntent().getStringExtra("order_sn");
		mScrollView.setVisibility(View.GONE);
		llayoutBtns.setVisibility(View.GONE);
		this.showLoadingLayout("努力加载中...");
		new Api(callBack, mApp).orderDetail(order_sn);
		new Api(shareCallBack, mApp).share();
	}

	/**
	 * Hides the panel with an animation after returning, for example from a share target.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (is_open) {
			is_open = false;
			SystemUtils.hiddenScrollAnim(includeShare);
		}

	}

	/**
	 * Rebuilds the goods rows on every detail reload. removeAllViews keeps a reload from appending
	 * duplicates. Each row's listeners capture its own index.
	 */
	private void setGood(final ArrayList<OrderView2.OrderGood> good_list) {
		llayoutShops.removeAllViews();
		for (int i = 0; i < good_list.size(); i++) {
			// Inflated with no parent; the row is attached by addView at the end of each pass.
			View view = mInflater.inflate(R.layout.list_item_order_shop, null);
			final int index = i;
			ImageView imageGood = (ImageView) view.findViewById(R.id.imageGood);
			TextView textGoodName = (TextView) view.findViewById(R.id.textGoodName);
			TextView textSpec = (TextView) view.findViewById(R.id.textSpec);
			TextView textPrice = (TextView) view.findViewById(R.id.textPrice);
			TextView textNum = (TextView) view.findViewById(R.id.textNum);
			LinearLayout llayout = (LinearLayout) view.findViewById(R.id.llayout);
			Button btnShare = (Button) view.findViewById(R.id.btnShare);
			llayout.setBackgroundColor(Color.parseColor("#ffffff"));
			// Shows the default image while the picture loads or when it fails.
			ImageLoaderUtil.setImage(imageGood, good_list.get(i).image, R.mipmap.default_image150);
			textGoodName.setText(good_list.get(i).good_name);
			// A null or empty spec clears the text, so an inflated row never keeps placeholder
			// text.
			if (good_list.get(i).spec_detail != null && good_list.get(i).spec_detail.length() > 0) {
				textSpec.setText(good_list.get(i).spec_detail);
			} else {
				textSpec.setText("");
			}
			imageGood.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// uuid and select must be set before the request, because goodCallBack reads them
					// when the result arrives.
					uuid = good_list.get(index).good_uuid;
					select = 0;
					new Api(goodCallBack, mApp).goodDetail(uuid);
				}
			});
			btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The panel's targets all read shareType, which a failed or pending request leaves null.
					if (shareType == null) {
						showMessage("暂无分享信息");
						return;
					}
					uuid = good_list.get(index).good_uuid;
					select = 1;
					new Api(goodCallBack, mApp).goodDetail(uuid);
				}
			});
			textPrice.setText("￥" + good_list.get(i).good_price);
			textNum.setText("数量" + good_list.get(i).good_num);
			llayoutShops.addView(view);
		}
	}
}

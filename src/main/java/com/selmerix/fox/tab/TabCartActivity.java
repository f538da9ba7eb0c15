/*
 * Shows the signed-in user's cart, grouped by shop, and drives both checkout selection and
 * deletion from one screen. callBack loads the cart from the server into cartListType, and every
 * other method reads and mutates that shared object. Then setCartShops or refresh rebuilds the
 * whole list from it. The field type picks the mode: 1 uses the flag/flag_shop selection fields
 * for checkout, and 2 uses the select_del fields for deletion. Quantity and delete requests end by
 * redrawing or reloading the cart. Checkout serializes the chosen items into sub_str and, when
 * needed, gets an address first (from the server or from a local broadcast) before calling
 * checkOrder and opening ShopCartSubActivity.
 */
package com.selmerix.fox.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.shop.ShopCartSubActivity;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.type.AddressType;
import com.selmerix.fox.type.CartListType;
import com.selmerix.fox.type.CartListType.CartArea;
import com.selmerix.fox.type.CartListType.CartArea.CartShop;
import com.selmerix.fox.type.CheckOrderType;
import com.selmerix.fox.user.AddressListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabCartActivity extends FLActivity {
	private LayoutInflater mInflater;

	String data = "";
	String dataSub = "";
	/**
	 * Good uuid and spec ids of the line whose minus, plus, delete or quantity control was tapped
	 * last; the quantity dialog's confirm button sends these, so a line handler must set them
	 * before that dialog is shown.
	 */
	String uuid = "";
	String standard = "";

	/**
	 * Also handed to setCartShops, refresh and getTotalMoney to choose which selection fields they
	 * read, and read by callBack to decide how to redraw after a reload.
	 */
	int type = 1;// 1为结算按钮 2是删除按钮

	/**
	 * Back-key state: at 1 a back press shows the exit hint and moves to 2, and at 2 the next back
	 * press broadcasts FINISH and closes the activity.
	 */
	int flag = 1;

	LinearLayout includeLogin;
	Button btnSureLogin;

	ScrollView mScrollView;
	TextView textTotalMoney;
	LinearLayout llayoutShops;
	LinearLayout llayoutBtns;
	Button btnSub;

	// 删除框
	Button btnCancel;
	Button btnSure;
	LinearLayout llayoutDialog;
	LinearLayout llayoutSub;
	TextView textDel;
	Button btnSelect;

	// 修改框
	EditText editNum;
	Button btnCancel2;
	Button btnSure2;
	LinearLayout llayoutDialog2;

	TextView textFree;

	LinearLayout includEmpty;
	TextView textEmpty;
	ImageView imageEmpty;
	TextView textGoadd;

	/**
	 * Last cart parsed by callBack; refresh, setSelectAll and the bottom-bar handlers read its
	 * list, so they expect a load to have completed first.
	 */
	CartListType cartListType;

	ArrayList<CartShop> cartShopsSub;

	// 广播接收
	LocalBroadcastManager broadcastManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so cart reloads and address results
	 * are only handled while this activity exists.
	 */
	BroadcastReceiver cartBroadcastReceiver;

	/**
	 * Single cart line id sent by the delete dialog's confirm button; the quantity dialog never
	 * sets it.
	 */
	String cart_id;
	
	/**
	 * The layout must be set before linkUiVar looks up views, and bindListener and ensureUi use
	 * the fields linkUiVar fills, so these calls keep this order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_tab_cart);
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linkUiVar();
		bindListener();
		ensureUi();
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		cartBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Forcing type back to 1 before reloading makes callBack redraw in checkout mode
				// and clear every selection, even if the user was in edit mode.
				if (intent.getAction().equals("jycs.fox.city.CART_ADD")) {
					type = 1;
					new Api(callBack, mApp).cart();
				} else if (intent.getAction().equals("jycs.fox.city.ADDRESS_SELECT2")) {

					// Kept in the field so checkOrderCallBack can hand the chosen address on to
					// ShopCartSubActivity.
					addressType = (AddressType) intent.getSerializableExtra("addressType");

					// sub_str still holds the items chosen on the last checkout press, so checkout
					// resumes with that same selection and the newly chosen address id.
					new Api(checkOrderCallBack, mApp).checkOrder(sub_str, addressType.id);

				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("jycs.fox.city.ADDRESS_SELECT2");
		filter.addAction("jycs.fox.city.CART_ADD");
		broadcastManager.registerReceiver(cartBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(cartBroadcastReceiver);
	}

	/**
	 * Only looks up views and sets the empty-state picture; listeners are attached later in
	 * bindListener.
	 */
	@Override
	public void linkUiVar() {
		includeLogin = (LinearLayout) findViewById(R.id.includeLogin);
		btnSureLogin = (Button) findViewById(R.id.btnSureLogin);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		textTotalMoney = (TextView) findViewById(R.id.textTotalMoney);
		llayoutShops = (LinearLayout) findViewById(R.id.llayoutShops);
		llayoutBtns = (LinearLayout) findViewById(R.id.llayoutBtns);
		btnSub = (Button) findViewById(R.id.btnSub);
		// 删除框
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSure = (Button) findViewById(R.id.btnSure);
		llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
		llayoutSub = (LinearLayout) findViewById(R.id.llayoutSub);
		textDel = (TextView) findViewById(R.id.textDel);
		btnSelect = (Button) findViewById(R.id.btnSelect);
		// 修改框
		editNum = (EditText) findViewById(R.id.editNum);
		btnCancel2 = (Button) findViewById(R.id.btnCancel2);
		btnSure2 = (Button) findViewById(R.id.btnSure2);
		llayoutDialog2 = (LinearLayout) findViewById(R.id.llayoutDialog2);

		textFree = (TextView) findViewById(R.id.textFree);
		includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
		textEmpty = (TextView) findViewById(R.id.textEmpty);
		imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
		ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.empty_cart);
		textGoadd = (TextView) findViewById(R.id.textGoadd);
		textGoadd.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindListener() {
		// An empty listener makes the overlay clickable, so taps on it are consumed instead of
		// reaching the cart views underneath; the dialog overlays below use the same approach.
		includEmpty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// 逛逛
		textGoadd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBroadcast("jycs.fox.city.HOME_GO");
			}
		});
		// 没有登录，点击无效
		includeLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btnSureLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserSigninActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		// 确定按钮---编辑
		btnSure2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is hidden before validation, so on empty or zero input it still
				// closes and the user has to tap the number again.
				llayoutDialog2.setVisibility(View.GONE);

				String numStr = editNum.getText().toString();
				if (numStr.length() == 0) {
					showMessage("请填写购买数量");
				} else {
					// A parsed value of 0 is refused; otherwise the text is parsed again and sent
					// with mode 4, and callback_update reloads the whole cart on success.
					int num = MsStringUtils.str2int(numStr);
					if (num == 0) {
						showMessage("购买数量最少为1");
					} else {

						hideSoftInput(editNum);

						showLoadingLayout("正在提交，请稍候...");
						new Api(callback_update, mApp).updateCartNum(uuid, standard, 4, MsStringUtils.str2int(numStr));
					}
				}
			}
		});
		// 取消按钮
		btnCancel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llayoutDialog2.setVisibility(View.GONE);
			}
		});
		llayoutDialog2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// 确定按钮-------删除====只是删除一个
		btnSure.setOnClickListener(new OnClickListener() {

			// Confirming one deletion only hides the dialog and sends the request; callback_del
			// shows the result and reloads the cart.
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);

				showLoadingLayout("正在提交，请稍候...");
				// Deletes the single cart_id recorded by the last minus press that reached
				// quantity 1, or by a line's own delete button.
				new Api(callback_del, mApp).delCart(cart_id);
			}
		});
		// 取消按钮
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
			}
		});
		llayoutDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		btnSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// In checkout mode the totals come straight from the server's cartListType.num and
				// price rather than from getTotalMoney, because setSelectAll only redraws the
				// rows.
				if (type == 1) {
					if (btnSelect.isSelected()) {
						btnSelect.setSelected(false);
						setSelectAll(false, type);
						btnSub.setText("去结算（0）");
						textTotalMoney.setText("￥0.00");
					} else {
						btnSelect.setSelected(true);
						setSelectAll(true, type);
						btnSub.setText("去结算（" + cartListType.num + "）");
						textTotalMoney.setText("￥" + cartListType.price);
					}
				} else {
					// In edit mode refresh recomputes the selected count and the select-all state
					// from the select_del fields.
					if (btnSelect.isSelected()) {
						btnSelect.setSelected(false);
						setSelectAll(false, type);
						refresh(type);
					} else {
						btnSelect.setSelected(true);
						setSelectAll(true, type);
						refresh(type);
					}
				}
			}
		});

		btnSub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The mode is read from the button label, not from type, so whatever sets the
				// label to the delete text also switches this button to deleting.
				if (btnSub.getText().toString().equals("删除")) {
					StringBuffer id = new StringBuffer();

					// Only lines whose shop area and whose own select_del are both set are
					// collected, each followed by a comma; for ids 12 and 15 the buffer is
					// "12,15," and the last character is cut off to give "12,15".
					for (int i = 0; i < cartListType.list.size(); i++) {
						if (cartListType.list.get(i).select_del) {
							for (int j = 0; j < cartListType.list.get(i).item.size(); j++) {
								if (cartListType.list.get(i).item.get(j).select_del) {
									id.append(cartListType.list.get(i).item.get(j).cart_id).append(",");
								}
							}
						}
					}
					if (id.length() == 0) {
						showMessage("请选项要删除的商品");
					} else {
						String sub_id = id.toString().substring(0, id.toString().length() - 1);
						showLoadingLayout("正在提交，请稍候...");
						new Api(callback_del, mApp).delCart(sub_id);
					}

				} else {
					// Checkout needs at least one flag_shop line inside a flagged area; the break
					// leaves only the inner loop, which is enough to set has_shop.
					boolean has_shop = false;
					for (int i = 0; i < cartListType.list.size(); i++) {
						if (cartListType.list.get(i).flag) {
							for (int j = 0; j < cartListType.list.get(i).item.size(); j++) {
								if (cartListType.list.get(i).item.get(j).flag_shop) {
									has_shop = true;
									break;
								}
							}
						}
					}
					if (!has_shop) {
						showMessage("请选择商品");
					} else {

						// 向服务器发送的商品
						JSONArray jsonArray = new JSONArray();
						// Each chosen line becomes an object with good_uuid, good_num, spec_ids
						// and spec_detail; if put throws, the error is printed and checkout
						// continues with the objects already added.
						try {
							for (int i = 0; i < cartListType.list.size(); i++) {
								if (cartListType.list.get(i).flag) {
									for (int j = 0; j < cartListType.list.get(i).item.size(); j++) {
										if (cartListType.list.get(i).item.get(j).flag_shop) {
											CartShop shop = cartListType.list.get(i).item.get(j);
											JSONObject jsonObject = new JSONObject();
											jsonObject.put("good_uuid", shop.good_uuid);
											jsonObject.put("good_num", shop.good_num);
											jsonObject.put("spec_ids", shop.spec_ids);
											jsonObject.put("spec_detail", shop.spec_detail);
											jsonArray.put(jsonObject);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 所选商品中是否有 good_type 不为 1 的商品，有则需要收货地址
						is_show = false;
						for (int i = 0; i < cartListType.list.size(); i++) {
							if (cartListType.list.get(i).flag) {
								for (int j = 0; j < cartListType.list.get(i).item.size(); j++) {
									if (cartListType.list.get(i).item.get(j).flag_shop) {
										if (cartListType.list.get(i).item.get(j).good_type != 1) {
											is_show = true;
											break;
										}
									}
								}
							}
						}

						// Stored in a field because defaultAddressCallBack, the ADDRESS_SELECT2 receiver and
						// ShopCartSubActivity all reuse this payload later.
						sub_str = jsonArray.toString();

						// The loading layout is dismissed by checkOrderCallBack or
						// defaultAddressCallBack, whichever request runs.
						showLoadingLayout("努力加载中...");
						// 如果是不需要选择地址
						if (!is_show) {
							new Api(checkOrderCallBack, mApp).checkOrder(sub_str, "");
						} else {
							// The default address is fetched first. defaultAddressCallBack then either
							// continues to checkOrder or opens the address list.
							new Api(defaultAddressCallBack, mApp).getDefaultAddress();
						}
					}
				}
			}
		});
	}

	// 是否全选以及默认状态的设置
	public void setSelectAll(boolean select, int type) {
		// Type 1 sets the checkout fields and any other type sets the delete fields, for each area
		// and each of its lines alike, so group and item state never disagree after a select-all.
		if (type == 1) {
			for (int i = 0; i < cartListType.list.size(); i++) {
				CartArea cartArea = cartListType.list.get(i);
				cartArea.flag = select;
				for (int j = 0; j < cartArea.item.size(); j++) {
					cartArea.item.get(j).flag_shop = select;
				}
			}
		} else {
			for (int i = 0; i < cartListType.list.size(); i++) {
				CartArea cartArea = cartListType.list.get(i);
				cartArea.select_del = select;
				for (int j = 0; j < cartArea.item.size(); j++) {
					cartArea.item.get(j).select_del = select;
				}
			}

		}
		boolean is_show = false;
		for (int i = 0; i < cartListType.list.size(); i++) {
			for (int j = 0; j < cartListType.list.get(i).item.size(); j++) {
				if (cartListType.list.get(i).item.get(j).good_type != 1) {
					LogUtils.e("xxxxxxxxx-----");
					is_show = true;
					break;
				}
			}
		}
		if (!is_show) {
			LogUtils.e("xxxxxxxxx-----");
			textFree.setVisibility(View.GONE);
		} else {
			LogUtils.e("------------");
			textFree.setVisibility(View.GONE);
		}
		// Only the rows are redrawn here; callers set the total, the bottom button text and the
		// select-all state themselves.
		setCartShops(cartListType.list, type);
	}

	/**
	 * The list and bottom bar stay hidden behind the loading layout until callBack shows them
	 * after the first load.
	 */
	@Override
	public void ensureUi() {
		setNavbarTitleText("购物车");
		hideLeft(true);

		mScrollView.setVisibility(View.GONE);
		llayoutBtns.setVisibility(View.GONE);

		showLoadingLayout("努力加载中...");

		getRight().setText("编辑");
		getRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The right nav button's label is the mode switch: the edit label enters delete
				// mode and any other label returns to checkout mode.
				if (getRight().getText().toString().equals("编辑")) {

					// Delete selection is cleared before entering delete mode, so deletion always
					// starts with nothing chosen and a count of 0.
					setSelectAll(false, 2);

					type = 2;// 编辑
					getRight().setText("完成");
					llayoutSub.setVisibility(View.GONE);
					textDel.setVisibility(View.VISIBLE);
					textDel.setText("（已选：0）");
					btnSub.setText("删除");
					refresh(type);
				} else {
					// Leaving delete mode also clears the checkout selection, so the total and the
					// checkout count restart at 0.
					type = 1;

					setSelectAll(false, type);

					getRight().setText("编辑");
					llayoutSub.setVisibility(View.VISIBLE);
					btnSub.setText("去结算（0）");
					textDel.setVisibility(View.GONE);
					textTotalMoney.setText("￥0.00");
					btnSelect.setSelected(false);
					refresh(type);
				}
			}
		});

	}

	String sub_str = "";
	boolean is_show = false;

	/**
	 * The whole list is rebuilt from the data on every call, so each handler below changes the
	 * model first and then redraws through refresh rather than editing views in place.
	 */
	private void setCartShops(final ArrayList<CartArea> list, final int type) {
		llayoutShops.removeAllViews();
		if (list.size() > 0) {
			disshowEmpty();
			LogUtils.e("xxxxxxxx------disshowEmpty");
		} else {
			LogUtils.e("xxxxxxxx--------showEmpty");
			showEmpty();
		}
		for (int i = 0; i < list.size(); i++) {
			View item = mInflater.inflate(R.layout.list_item_tab_cart, null);
			final int indexAll = i;
			final CartArea cartArea = list.get(i);
			// An area whose item list is empty is inflated but never added, so it takes no space
			// on screen.
			if (cartArea.item.size() > 0) {
				llayoutShops.addView(item);
			}
			Button btnAll = (Button) item.findViewById(R.id.btnAll);
			// 店铺名称
			TextView textTag = (TextView) item.findViewById(R.id.textTag);
			LinearLayout llayoutShop = (LinearLayout) item.findViewById(R.id.llayoutShop);
			if (type == 1) {
				if (cartArea.flag) {
					btnAll.setSelected(true);
				} else {
					btnAll.setSelected(false);
				}
			} else {
				if (cartArea.select_del) {
					btnAll.setSelected(true);
				} else {
					btnAll.setSelected(false);
				}
			}
			// Type argument 1 makes setSelect apply the new state to every line of this area;
			// refresh then redraws the rows and updates the totals.
			btnAll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (btnAll.isSelected()) {
						btnAll.setSelected(false);
						setSelect(false, false, list, indexAll, 0, 1, type);
					} else {
						btnAll.setSelected(true);
						setSelect(true, true, list, indexAll, 0, 1, type);
					}
					refresh(type);
				}
			});
			textTag.setText(cartArea.shop_name + "");

			// 店铺布局
			llayoutShop.removeAllViews();
			// indexAll and index are captured per row so each handler can write back into
			// cartListType by position.
			for (int j = 0; j < cartArea.item.size(); j++) {
				final int index = j;
				View item_shop = mInflater.inflate(R.layout.list_item_tab_cart_shop, null);
				llayoutShop.addView(item_shop);
				final CartShop cartShop = cartArea.item.get(index);
				Button btnAll2 = (Button) item_shop.findViewById(R.id.btnAll2);
				ImageView imageIcon = (ImageView) item_shop.findViewById(R.id.imageIcon);
				TextView textName = (TextView) item_shop.findViewById(R.id.textName);
				TextView textSpec = (TextView) item_shop.findViewById(R.id.textSpec);
				TextView textMoney = (TextView) item_shop.findViewById(R.id.textMoney);

				TextView textNumber = (TextView) item_shop.findViewById(R.id.textNumber);

				Button btnCut = (Button) item_shop.findViewById(R.id.btnCut);
				Button btnPlus = (Button) item_shop.findViewById(R.id.btnPlus);
				LinearLayout llayoutNumber = (LinearLayout) item_shop.findViewById(R.id.llayoutNumber);
				LinearLayout llayoutCancal = (LinearLayout) item_shop.findViewById(R.id.llayoutCancal);
				TextView textInfo = (TextView) item_shop.findViewById(R.id.textInfo);
				Button btnCancal = (Button) item_shop.findViewById(R.id.btnCancal);
				// 减少
				btnCut.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// At quantity 1 or below, minus turns into a delete prompt for this cart
						// line instead of going to 0.
						uuid = cartShop.good_uuid;
						if (cartShop.spec_ids.trim() != null && cartShop.spec_ids.trim().length() > 0) {
							standard = cartShop.spec_ids;
						} else {
							standard = "";
						}
						cart_id = cartShop.cart_id;
						if (cartShop.good_num <= 1) {
							btnSure.setText("删除");
							llayoutDialog.setVisibility(View.VISIBLE);
						} else {
							// 先修改本地的数量
							cartListType.list.get(indexAll).item.get(index).good_num = cartShop.good_num - 1;
							new Api(callback_plus_cut, mApp).updateCartNum(cartShop.good_uuid, standard, 2, 1);
						}
					}
				});
				// 添加
				btnPlus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Plus has no upper limit here: the model quantity goes up by 1 and the
						// server is asked to add 1 (mode 1, amount 1).
						uuid = cartShop.good_uuid;
						if (cartShop.spec_ids.trim() != null && cartShop.spec_ids.trim().length() > 0) {
							standard = cartShop.spec_ids;
						} else {
							standard = "";
						}

						// 先修改本地的数量
						cartListType.list.get(indexAll).item.get(index).good_num = cartShop.good_num + 1;
						new Api(callback_plus_cut, mApp).updateCartNum(cartShop.good_uuid, standard, 1, 1);

					}
				});
				// 删除
				btnCancal.setOnClickListener(new OnClickListener() {

					// The delete button records both the goods ids and the cart_id, then reuses
					// the same confirmation dialog as the minus button.
					@Override
					public void onClick(View v) {
						uuid = cartShop.good_uuid;
						if (cartShop.spec_ids.trim() != null && cartShop.spec_ids.trim().length() > 0) {
							standard = cartShop.spec_ids;
						} else {
							standard = "";
						}
						cart_id = cartShop.cart_id;
						llayoutDialog.setVisibility(View.VISIBLE);
					}
				});
				// 输入数量，编辑
				textNumber.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is prefilled with the current quantity, for example "3", and
						// its confirm button uses the uuid and standard set here.
						uuid = cartShop.good_uuid;
						if (cartShop.spec_ids.trim() != null && cartShop.spec_ids.trim().length() > 0) {
							standard = cartShop.spec_ids;
						} else {
							standard = "";
						}
						editNum.setText(cartShop.good_num + "");
						llayoutDialog2.setVisibility(View.VISIBLE);
					}
				});
				// Only status "1" with stock above 0 shows the quantity controls; status "1" with
				// stock 0, or any other status, shows the invalid-goods text and the delete button
				// instead.
				if (cartShop.status.equals("1")) {
					if (cartShop.stock <= 0) {
						llayoutNumber.setVisibility(View.GONE);
						textInfo.setText("商品已失效");
						llayoutCancal.setVisibility(View.VISIBLE);
					} else {
						llayoutNumber.setVisibility(View.VISIBLE);
						llayoutCancal.setVisibility(View.GONE);
					}
				} else {
					llayoutNumber.setVisibility(View.GONE);
					textInfo.setText("商品已失效");
					llayoutCancal.setVisibility(View.VISIBLE);
				}

				// The tick comes from flag_shop in checkout mode and from select_del in delete
				// mode, matching the fields setSelect writes.
				if (type == 1) {
					if (cartShop.flag_shop) {
						btnAll2.setSelected(true);
					} else {
						btnAll2.setSelected(false);
					}
				} else if (cartShop.select_del) {
					btnAll2.setSelected(true);
				} else {
					btnAll2.setSelected(false);
				}
				btnAll2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (btnAll2.isSelected()) {
							btnAll2.setSelected(false);
							// The area value passed first is overwritten at the end of setSelect
							// by its any-line-selected check, so only the line's new state
							// matters.
							setSelect(cartArea.flag, false, list, indexAll, index, 0, type);
						} else {
							btnAll2.setSelected(true);
							setSelect(cartArea.flag, true, list, indexAll, index, 0, type);
						}
						refresh(type);
					}
				});
				textName.setText(cartShop.good_name);
				// A null or empty spec_detail hides the spec line; rows are inflated fresh on each
				// redraw, so a hidden view never carries over.
				if (cartShop.spec_detail != null && cartShop.spec_detail.length() > 0) {
					textSpec.setText(cartShop.spec_detail + "");
				} else {
					textSpec.setVisibility(View.GONE);
				}

				// good_price is shown as the server's string; getTotalMoney parses the same string
				// for the total.
				textMoney.setText(cartShop.good_price);

				textNumber.setText(cartShop.good_num + "");

				AsyncImageUtils.setImage(mActivity, imageIcon, cartShop.image, R.mipmap.default_image150);

				imageIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// good_type 1 opens ShopCityViewActivity and every other value opens
						// ShopCountryViewActivity; checkout uses the same split to decide whether
						// an address is needed.
						if (cartShop.good_type == 1) {
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", cartShop.good_uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", cartShop.good_uuid);
							mActivity.startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * The cart is reloaded on every resume while signed in, so changes made on other screens
	 * appear here; signed out, the login overlay covers the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mApp.isLogged()) {
			includeLogin.setVisibility(View.GONE);
			new Api(callBack, mApp).cart();
		} else {
			includeLogin.setVisibility(View.VISIBLE);
			disshowEmpty();
			hideRight(true);
		}
	}

	// 更新数据
	CallBack callBack = new CallBack() {

		// The order of steps matters: the totals and button are reset before setSelectAll or
		// refresh runs, so a fresh load always starts with nothing selected in the current mode.
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				cartListType = gson.fromJson(response, CartListType.class);
				if (cartListType != null) {

					if (type == 1) {
						btnSub.setText("去结算（0）");
						textDel.setVisibility(View.GONE);
						textTotalMoney.setText("￥0.00");
						btnSelect.setSelected(false);
						if (cartListType.list.size() > 0) {
							setSelectAll(false, type);

							btnSub.setVisibility(View.VISIBLE);
							llayoutShops.setVisibility(View.VISIBLE);
							llayoutSub.setVisibility(View.VISIBLE);
							textDel.setVisibility(View.GONE);
							hideRight(false);
							getRight().setText("编辑");
							disshowEmpty();
						} else {
							btnSub.setVisibility(View.VISIBLE);
							llayoutShops.setVisibility(View.VISIBLE);
							btnSub.setText("去结算（0）");
							textDel.setVisibility(View.GONE);
							textTotalMoney.setText("￥0.00");
							hideRight(true);
							showEmpty();
						}
					} else {

						// In delete mode the select_del fields are cleared before refresh, so
						// refresh counts 0 selected lines for the new data.
						setSelectAll(false, 2);

						llayoutSub.setVisibility(View.GONE);
						textDel.setVisibility(View.VISIBLE);
						textDel.setText("（已选：0）");
						btnSub.setText("删除");

						refresh(type);

						if (cartListType.list.size() == 0) {

							btnSub.setVisibility(View.GONE);
							llayoutShops.setVisibility(View.GONE);
							hideRight(true);
							showEmpty();
						} else {
							btnSub.setVisibility(View.VISIBLE);
							llayoutShops.setVisibility(View.VISIBLE);
							hideRight(false);
							disshowEmpty();
						}
					}
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			}
			// These run even when parsing throws JsonIOException or the result is null, so the
			// loading layout is always dismissed after a response.
			mScrollView.setVisibility(View.VISIBLE);
			llayoutBtns.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}

		// A failure message containing the login word clears the three stored login preferences
		// and opens sign-in; the other two callbacks below do the same.
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			((FLActivity) mActivity).dismissLoadingLayout();
			if (message.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				// 清除掉保存的信息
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

	/**
	 * Redraws the rows, recomputes the total and button, then sets the select-all button and
	 * counters for the current mode.
	 */
	public void refresh(int type) {
		setCartShops(cartListType.list, type);
		getTotalMoney(cartListType.list, type);

		if (type != 1) {

			// In delete mode is_all stays true only if every area and every line has select_del;
			// num sums good_num over selected lines, so an area with selected quantity 2 and
			// unselected quantity 3 gives a count of 2.
			boolean is_all = true;
			int num = 0;

			for (int j = 0; j < cartListType.list.size(); j++) {
				if (!cartListType.list.get(j).select_del) {
					is_all = false;
					break;
				} else {
					CartArea cartArea = cartListType.list.get(j);
					if (cartArea.item.size() > 0) {
						for (int m = 0; m < cartArea.item.size(); m++) {
							if (!cartArea.item.get(m).select_del) {
								is_all = false;
								break;
							}
						}
					}
				}
			}
			for (int j = 0; j < cartListType.list.size(); j++) {
				if (cartListType.list.get(j).select_del) {

					CartArea cartArea = cartListType.list.get(j);

					if (cartArea.item.size() > 0) {
						for (int m = 0; m < cartArea.item.size(); m++) {
							if (cartArea.item.get(m).select_del) {
								num = num + cartArea.item.get(m).good_num;
							}
						}
					}
				}
			}
			if (is_all) {
				btnSelect.setSelected(true);
			} else {
				btnSelect.setSelected(false);
			}
			textDel.setText("（已选：" + num + "）");
		} else {

			// In checkout mode the submit button is hidden when no area has lines; with no lines
			// is_All stays true, so the select-all button shows selected.
			boolean is_size = false;
			boolean is_All = true;
			for (int i = 0; i < cartListType.list.size(); i++) {
				CartArea cartArea = cartListType.list.get(i);
				if (cartArea.item.size() > 0) {
					is_size = true;
					for (int m = 0; m < cartArea.item.size(); m++) {
						if (!cartArea.item.get(m).flag_shop) {
							is_All = false;
							break;
						}
					}
				}
			}
			if (is_size) {
				btnSub.setVisibility(View.VISIBLE);
			} else {
				btnSub.setVisibility(View.GONE);
			}
			if (is_All) {
				btnSelect.setSelected(true);
			} else {
				btnSelect.setSelected(false);
			}
		}

		boolean is_show = false;
		for (int i = 0; i < cartListType.list.size(); i++) {
			for (int j = 0; j < cartListType.list.get(i).item.size(); j++) {
				if (cartListType.list.get(i).item.get(j).good_type != 1) {
					is_show = true;
					break;
				}
			}
		}

		if (!is_show) {
			LogUtils.e("refreshxxxxxxxxx-----");
			textFree.setVisibility(View.GONE);
		} else {
			LogUtils.e("refresh------------");
			textFree.setVisibility(View.GONE);
		}
	}

	/**
	 * Sums good_num times the parsed good_price over flag_shop lines in any mode; for example 2
	 * lines at "19.90" plus 1 at "5" gives about 44.8, which Validate.subZeroAndDot formats before
	 * display.
	 */
	public void getTotalMoney(ArrayList<CartArea> cartAreas, int type) {
		// 计算总价格
		double money = 0;
		int number = 0;
		for (int i = 0; i < cartAreas.size(); i++) {
			ArrayList<CartShop> cartShops = cartAreas.get(i).item;
			for (int j = 0; j < cartShops.size(); j++) {
				if (cartShops.get(j).flag_shop) {
					money = money + cartShops.get(j).good_num * MsStringUtils.str2double(cartShops.get(j).good_price);
					number = number + cartShops.get(j).good_num;
				}
			}
		}
		textTotalMoney.setText("￥" + Validate.subZeroAndDot("" + money));
		btnSub.setText("去结算（" + number + "）");
		// The button text is written again by mode, so in delete mode the delete label replaces
		// the checkout count.
		if (type == 1) {
			btnSub.setText("去结算（" + number + "）");
		} else {
			btnSub.setText("删除");
		}
	}

	/**
	 * @param isSelectedAll
	 *            商家是否全选
	 * @param isSelected
	 *            点击商品时，对应商品的选择状态
	 * @param cartAreas
	 *            列表数据
	 * @param indexAll
	 *            第几种店铺
	 * @param index
	 *            第几种商品在店铺中
	 * @param type
	 *            是商家或者是商品
	 * @param select
	 *            选择 还是编辑
	 */
	public void setSelect(boolean isSelectedAll, boolean isSelected, ArrayList<CartArea> cartAreas, int indexAll, int index, int type, int select) {

		// select 1 writes flag/flag_shop and any other value writes select_del; type 1 applies
		// isSelectedAll to every line of area indexAll, and other values change only line index to
		// isSelected.
		if (select == 1) {
			for (int i = 0; i < cartAreas.size(); i++) {
				CartArea cartArea = cartAreas.get(i);
				if (indexAll == i) {
					cartArea.flag = isSelectedAll;
					for (int j = 0; j < cartArea.item.size(); j++) {
						if (type == 1) {
							cartArea.item.get(j).flag_shop = isSelectedAll;
						} else {
							if (index == j) {
								cartArea.item.get(j).flag_shop = isSelected;
							}
						}
					}
				}
			}
			// 如果下面的商品没有选择的，那么商家的下面就是false
			boolean anySelected = false;
			// The area's flag is then set to whether any of its lines is selected, so unticking
			// the last selected line of three turns the area off too.
			for (int j = 0; j < cartAreas.get(indexAll).item.size(); j++) {
				if (cartAreas.get(indexAll).item.get(j).flag_shop) {
					anySelected = true;
				}
			}
			cartAreas.get(indexAll).flag = anySelected;

		} else {
			for (int i = 0; i < cartAreas.size(); i++) {
				CartArea cartArea = cartAreas.get(i);
				if (indexAll == i) {
					cartArea.select_del = isSelectedAll;
					for (int j = 0; j < cartArea.item.size(); j++) {
						if (type == 1) {
							cartArea.item.get(j).select_del = isSelectedAll;
						} else {
							if (index == j) {
								cartArea.item.get(j).select_del = isSelected;
							}
						}
					}
				}
			}
			// 如果下面的商品没有选择的，那么商家的下面就是false
			boolean anySelected = false;
			// The same any-line rule is applied to select_del, so an area's delete tick follows
			// its lines.
			for (int j = 0; j < cartAreas.get(indexAll).item.size(); j++) {
				if (cartAreas.get(indexAll).item.get(j).select_del) {
					anySelected = true;
				}
			}
			cartAreas.get(indexAll).select_del = anySelected;
		}

	}

	/**
	 * Every key other than back goes to the default handling; back is always consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == 1) {
				showMessage("再按一次退出享狐");
				flag = 2;
			} else if (flag == 2) {
				sendBroadcast("jycs.fox.city.FINISH");
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * After a plus or minus the model already holds the new quantity, so the list is only redrawn,
	 * and CART_ADD is broadcast.
	 */
	CallBack callback_plus_cut = new CallBack() {

		@Override
		public void onSuccess(String response) {
			sendBroadcast("jycs.fox.city.CART_ADD");
			refresh(type);
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			showMessage(message);
		}

	};

	/**
	 * A delete changes the line structure, so the full cart is reloaded and callBack redraws in
	 * the current mode.
	 */
	CallBack callback_del = new CallBack() {

		@Override
		public void onSuccess(String response) {
			showMessage("删除成功");
			new Api(callBack, mApp).cart();
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			if (message.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				// 清除掉保存的信息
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

	/**
	 * After a typed quantity the cart is reloaded rather than patched, because the model was not
	 * changed before the request.
	 */
	CallBack callback_update = new CallBack() {

		@Override
		public void onSuccess(String response) {
			new Api(callBack, mApp).cart();
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			if (message.contains("登录")) {
				showMessage("登录状态失效，请重新登录");
				// 清除掉保存的信息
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

	CallBack checkOrderCallBack = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			// The response is parsed as a list of CheckOrderType, and that list, sub_str and the
			// current addressType field are passed on to ShopCartSubActivity.
			Type listType = new TypeToken<ArrayList<CheckOrderType>>() {
			}.getType();
			dismissLoadingLayout();
			try {
				final ArrayList<CheckOrderType> items = gson.fromJson(response, listType);
				if (items != null) {
					Intent intent = new Intent(mContext, ShopCartSubActivity.class);
					intent.putExtra("items", items);
					intent.putExtra("sub_str", sub_str);
					intent.putExtra("addressType", addressType);
					startActivity(intent);
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			showMessage(message);
		}
	};

	/**
	 * A default address with an id continues straight to checkOrder; otherwise the address list
	 * opens with flag 2, and checkout continues only when an ADDRESS_SELECT2 broadcast reaches the
	 * receiver set up in onCreate.
	 */
	CallBack defaultAddressCallBack = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				addressType = gson.fromJson(response, AddressType.class);
				if (addressType != null && addressType.id != null) {

					new Api(checkOrderCallBack, mApp).checkOrder(sub_str, addressType.id);

				} else {
					showMessage("请先选择收货地址");
					Intent intent = new Intent(mContext, AddressListActivity.class);
					intent.putExtra("flag", 2);
					startActivity(intent);
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			}

			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {

			super.onFailure(message);
			dismissLoadingLayout();
			showMessage(message);
		}
	};

	/**
	 * Showing the empty state also hides the right nav button, so edit mode can't be entered on an
	 * empty cart.
	 */
	public void showEmpty() {
		hideRight(true);
		textEmpty.setText("还没有商品，赶紧去购买吧！");
		includEmpty.setVisibility(View.VISIBLE);
	}

	/**
	 * Also shows the right nav button again; onResume calls it when signed out even though the
	 * login overlay covers the screen.
	 */
	public void disshowEmpty() {
		hideRight(false);
		includEmpty.setVisibility(View.GONE);
	}

	/**
	 * Written by defaultAddressCallBack and the ADDRESS_SELECT2 receiver, and read by
	 * checkOrderCallBack when it starts ShopCartSubActivity.
	 */
	AddressType addressType;
}

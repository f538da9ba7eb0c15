/*
 * Shows a paged, pull-to-refresh list of orders filtered by type and status. Each order row shows
 * its goods and a pair of action buttons that depend on the order's status. asyncData requests one
 * page of orders and the share data together: callback fills mDataList, and shareCallback stores
 * shareType for later share clicks. Button handlers send order actions through
 * orderActionCallback, which picks its message from the flag field set just before the request and
 * then reloads the list. Goods image and share clicks store uuid and select in fields and request
 * goods details; cityGoodCallback or countryGoodCallback then reads those fields to open a page or
 * send a local broadcast.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.order.OrderCityViewActivity;
import com.selmerix.fox.order.OrderCountryViewActivity;
import com.selmerix.fox.order.OrderServiceActivity;
import com.selmerix.fox.order.OrderServiceInfoActivity;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.shop.ShopPayActivity;
import com.selmerix.fox.tab.TabOrderActivity;
import com.selmerix.fox.type.OrderListType;
import com.selmerix.fox.type.OrderType;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;

public class TabOrderList extends MSPullListView {
	/**
	 * Starts true so that only the first asyncData call of this instance shows the loading layout;
	 * it is cleared there and never set back here, so paging and later reloads load without that
	 * layout.
	 */
	boolean refresh=true;
	LayoutInflater mInflater;
	/**
	 * Order kind passed to orderList. A value of 1 takes one branch in detail, refund and goods
	 * handling (OrderCityViewActivity, refund action 4, goodDetail with location); any other value
	 * takes the other branch.
	 */
	int type=0;
	/**
	 * Code of the last order action sent, read by orderActionCallback to choose its success
	 * message; the handlers set it to the same number they pass to orderAction.
	 */
	int flag=0;
	/**
	 * Status filter sent with every orderList request.
	 */
	int status=0;
	int select=0;
	private View.OnClickListener itemOnClickListener;
	private String uuid;
	private MainApplication mainApp;
	TabOrderActivity activity;
	ShareType shareType;

	/**
	 * Takes mApp from the activity, so the activity must be an FLActivity; type and status stay at
	 * 0.
	 */
	public TabOrderList(PullToRefreshListView lv,Activity activity) {
		super(lv, 2, activity);
		mainApp = ((FLActivity)activity).mApp;initStart();
	}
	/**
	 * Fields are set before initStart, so anything initStart triggers already sees type, status
	 * and mInflater.
	 */
	public TabOrderList(PullToRefreshListView lv, TabOrderActivity activity,int type, int status) {
		super(lv, 2, activity);
		mainApp = activity.mApp;
		this.activity=activity;
		this.type =type;
		this.status =status;
		mInflater = (LayoutInflater)mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initStart();
	}
	public void refresh(){
		refreshStart();
	}
	/**
	 * Replaces the filter, then reloads; asyncData reads type and status from the fields at
	 * request time.
	 */
	public void refresh(int type, int status){
		this.type=type;
		this.status =status;
		refreshStart();
	}
	@Override
	public void ensureUi() {
		// Page size of 10, set before the base setup runs; callback also uses it as the full-page
		// threshold when deciding whether more pages exist.
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
	}
	@Override
	public void inGetView(View view, int position) {
		super.inGetView(view, position);
		if (!(mDataList.get(position) instanceof OrderType))
			return;
		final OrderType orderType = ((OrderType) mDataList.get(position));
		//取控件
		LinearLayout llayoutAll=(LinearLayout)view.findViewById(R.id.llayoutAll);
		TextView textNo=(TextView)view.findViewById(R.id.textNo);
		TextView textType=(TextView)view.findViewById(R.id.textType);
		TextView textShop=(TextView)view.findViewById(R.id.textShop);
		TextView textPayPrice=(TextView)view.findViewById(R.id.textPayPrice);
		TextView textTotalNum=(TextView)view.findViewById(R.id.textTotalNum);

		Button btnCancal=(Button)view.findViewById(R.id.btnCancal);
		final LinearLayout llayoutBtns=(LinearLayout)view.findViewById(R.id.llayoutBtns);
		Button btnSure=(Button)view.findViewById(R.id.btnSure);
		Button btnLook=(Button)view.findViewById(R.id.btnLook);
		btnLook.setVisibility(View.GONE);
		//设置数据
		textShop.setText(orderType.shop_name);
		final LinearLayout llayoutShops=(LinearLayout)view.findViewById(R.id.llayoutShops);
		textTotalNum.setText("共"+orderType.good_num_total+"件商品");
		textNo.setText(orderType.order_sn);
		textPayPrice.setText(orderType.pay_price);

		// Clearing the goods container when the list is null or empty keeps a reused row view from
		// showing the goods of an earlier order.
		if (orderType.good_list!=null&&orderType.good_list.size()>0){
			setGood(orderType.good_list,llayoutShops);
		}else {
			llayoutShops.removeAllViews();
		}
		// Clicking anywhere on the row opens the order detail for order_sn, choosing the screen by
		// type.
		llayoutAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (type==1){
					Intent intent=new Intent(mContext, OrderCityViewActivity.class);
					intent.putExtra("order_sn",orderType.order_sn);
					mActivity.startActivity(intent);
				}else {
					Intent intent=new Intent(mContext, OrderCountryViewActivity.class);
					intent.putExtra("order_sn",orderType.order_sn);
					mActivity.startActivity(intent);
				}
			}
		});
		btnLook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tracking page built from the courier code and number; the button is made visible
				// only for status 2. Starting the view intent is wrapped in try so that a failure
				// to start it, such as no app to open the link, is only logged.
				String url = "http://m.kuaidi100.com/index_all.html?type="+orderType.courier_code+"&postid="+orderType.courier_no;
				if (url.startsWith("http://") || url.startsWith("https://")) {
					Uri content_url = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
					try {
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		String text="";
		// Maps the order status to the status label and the two buttons' text and visibility. For
		// example, status 0 sets the cancel label on btnCancal and the pay label on btnSure, so
		// the handlers below send action 1 or open ShopPayActivity.
		switch (orderType.status){
			case -3:
				text="退款中";
				btnCancal.setText("退款记录");
				btnCancal.setVisibility(View.GONE);
				btnSure.setText("退款记录");
				btnSure.setVisibility(View.VISIBLE);
				if (type==1)
					llayoutBtns.setVisibility(View.GONE);
				else
					llayoutBtns.setVisibility(View.VISIBLE);
				break;
			case -4:
				text="退款完成";
				btnCancal.setText("删除订单");
				btnCancal.setVisibility(View.VISIBLE);
				btnSure.setText("删除订单");
				btnSure.setVisibility(View.GONE);
				llayoutBtns.setVisibility(View.VISIBLE);
				break;
			case -1:
				text="已取消";
				btnCancal.setText("删除订单");
				btnCancal.setVisibility(View.VISIBLE);
				btnSure.setText("删除订单");
				btnSure.setVisibility(View.GONE);
				llayoutBtns.setVisibility(View.VISIBLE);
				break;
			case -2:
				text="已删除";
				llayoutBtns.setVisibility(View.GONE);
				break;
			case 0:
				text="待付款";
				btnCancal.setText("取消订单");
				btnCancal.setVisibility(View.VISIBLE);
				btnSure.setText("立即支付");
				btnSure.setVisibility(View.VISIBLE);
				llayoutBtns.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (type==1){
					text="待消费";
					btnCancal.setText("申请退款");
					btnCancal.setVisibility(View.GONE);
					btnSure.setText("申请退款");
					btnSure.setVisibility(View.VISIBLE);
					// For type 1 the refund area is shown only when canRefund is 1; any other
					// value hides the whole button row.
					if (orderType.canRefund==1)
						llayoutBtns.setVisibility(View.VISIBLE);
					else
						llayoutBtns.setVisibility(View.GONE);break;
				}else {
					text="待发货";
					btnCancal.setText("申请退款");
					btnCancal.setVisibility(View.GONE);
					btnSure.setText("申请退款");
					btnSure.setVisibility(View.VISIBLE);
					llayoutBtns.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				text="待收货";
				btnCancal.setText("申请退款");
				btnCancal.setVisibility(View.VISIBLE);
				btnSure.setText("确认收货");
				btnSure.setVisibility(View.VISIBLE);
				btnLook.setVisibility(View.VISIBLE);
				llayoutBtns.setVisibility(View.VISIBLE);
				break;
			case 3:
				text="已完成";
				btnCancal.setText("删除订单");
				btnCancal.setVisibility(View.VISIBLE);
				btnSure.setText("删除订单");
				btnSure.setVisibility(View.GONE);
				llayoutBtns.setVisibility(View.VISIBLE);
				break;
			default:
				text="已取消";
				btnCancal.setText("删除订单");
				btnCancal.setVisibility(View.VISIBLE);
				btnSure.setText("立即支付");
				btnSure.setVisibility(View.GONE);
				llayoutBtns.setVisibility(View.VISIBLE);
				break;
		}
		textType.setText(text);
		// Handlers branch on these labels captured after the switch, so changing a label in the
		// switch also changes which action a click runs.
		final String textCancal=btnCancal.getText().toString();
		final String textSure=btnSure.getText().toString();
		// Delete sends action 2 and cancel sends action 1. Refund sends action 4 directly for type
		// 1; for other types it opens OrderServiceActivity with the order and type 2.
		btnCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textCancal.equals("删除订单")){
					flag=2;
					new Api(orderActionCallback, mainApp).orderAction(orderType.order_sn,2);
				}else if (textCancal.equals("取消订单")){
					flag=1;
					new Api(orderActionCallback, mainApp).orderAction(orderType.order_sn,1);
				}else if (textCancal.equals("申请退款")){
					if (type==1){
						flag=4;
						new Api(orderActionCallback, mainApp).orderAction(orderType.order_sn,4);
					}else{
						Intent intent=new Intent(mContext, OrderServiceActivity.class);
						intent.putExtra("orderType",orderType);
						intent.putExtra("type",2);
						mActivity.startActivity(intent);
					}
				}
			}
		});
		// Confirm receipt sends action 3, pay opens ShopPayActivity with type 1 and flag 2, refund
		// behaves as on btnCancal, and refund record opens OrderServiceInfoActivity with the
		// current type.
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textSure.equals("确认收货")){
					flag=3;
					new Api(orderActionCallback, mainApp).orderAction(orderType.order_sn,3);
				}else if (textSure.equals("立即支付")){
					Intent intent=new Intent(mContext, ShopPayActivity.class);
					intent.putExtra("orderType",orderType);
					intent.putExtra("type",1);
					intent.putExtra("flag",2);
					mActivity.startActivity(intent);
				}else if (textSure.equals("申请退款")){
					if (type==1){
						flag=4;
						new Api(orderActionCallback, mainApp).orderAction(orderType.order_sn,4);
					}else{
						Intent intent=new Intent(mContext, OrderServiceActivity.class);
						intent.putExtra("orderType",orderType);
						intent.putExtra("type",2);
						mActivity.startActivity(intent);
					}
				}else if (textSure.equals("退款记录")){
					Intent intent=new Intent(mContext, OrderServiceInfoActivity.class);
					intent.putExtra("orderType",orderType);
					intent.putExtra("type",type);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Rebuilds the goods container from scratch: it removes the old child views, then inflates and
	 * fills one list_item_order_shop view per good in list order.
	 */
	private void setGood(final ArrayList<OrderType.OrderGood> good_list,LinearLayout llayoutShops) {
		llayoutShops.removeAllViews();
		for (int i = 0; i < good_list.size(); i++) {
			View view = mInflater.inflate(R.layout.list_item_order_shop, null);
			// Final copy of the loop index so each click listener reads its own good from
			// good_list.
			final int index=i;
			//取控件
			ImageView imageGood = (ImageView) view.findViewById(R.id.imageGood);
			TextView textGoodName=(TextView)view.findViewById(R.id.textGoodName);
			TextView textSpec=(TextView)view.findViewById(R.id.textSpec);
			TextView textPrice=(TextView)view.findViewById(R.id.textPrice);
			TextView textNum=(TextView)view.findViewById(R.id.textNum);
			Button btnShare=(Button)view.findViewById(R.id.btnShare);
			//设置数据
			ImageLoaderUtil.setImage(imageGood, good_list.get(i).image,R.mipmap.default_image150);
			textGoodName.setText(good_list.get(i).good_name);
			// A null or empty spec_detail shows as blank text.
			if (good_list.get(i).spec_detail!=null&&good_list.get(i).spec_detail.length()>0)
				textSpec.setText(good_list.get(i).spec_detail);
			else
				textSpec.setText("");
			imageGood.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// uuid and select are fields read later by cityGoodCallback or
					// countryGoodCallback. select 0 opens the goods page and select 1 sends the
					// share broadcast.
					uuid=good_list.get(index).good_uuid;
					select=0;
					// type 1 requests the goods detail with the stored latitude and longitude and
					// uses cityGoodCallback. Other types use countryGoodCallback without location.
					if (type==1) {
						new Api(cityGoodCallback, mainApp).goodDetail(uuid, mainApp.getPreference("local.jycs.fox.LAT"), mainApp.getPreference("local.jycs.fox.LNG"));
					}else {
						new Api(countryGoodCallback, mainApp).goodDetail(uuid);
					}
				}
			});
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// shareType is filled by shareCallback during asyncData; until then a share
					// click only shows a message and sends no request.
					if (shareType==null){
						showMessage("暂无分享信息");
						return;
					}
					uuid=good_list.get(index).good_uuid;
					select=1;
					if (type==1) {
						new Api(cityGoodCallback, mainApp).goodDetail(uuid, mainApp.getPreference("local.jycs.fox.LAT"), mainApp.getPreference("local.jycs.fox.LNG"));
					}else {
						new Api(countryGoodCallback, mainApp).goodDetail(uuid);
					}				}
			});
			textPrice.setText("￥"+good_list.get(i).good_price);
			textNum.setText("数量"+ good_list.get(i).good_num);
			llayoutShops.addView(view);
		}
	}

	/**
	 * Shows the message chosen by flag, then reloads the list whatever the flag, so the row
	 * reflects the order's new status.
	 */
	CallBack orderActionCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
				if (flag==1)
					showMessage("取消订单成功");
				else if (flag==3)
					showMessage("确认成功");
				else if (flag==2)
					showMessage("订单已删除");
				else if (flag==5)
					showMessage("已提交，请等待审核");
				else if (flag==4)
					showMessage("提交成功");
				refreshStart();
		}

		@Override
		public void onFailure(String message) {
			showMessage(message);
		}

	};

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;
		if (obj instanceof OrderType) {
			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_order, itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		if (refresh){
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh=false;
		}
		// Each load, including next pages, fires both requests; shareCallback replaces shareType
		// every time its request succeeds.
		new Api(callback, mainApp).orderList(status, page, mPerpage, type);
		new Api(shareCallback, mainApp).share();
	}

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
		//			取类型
			Gson gson = new Gson();
			ArrayList<OrderType> orders=null;
			try {
				// A response that fails to parse leaves orders null, so no rows are added.
				OrderListType orderListType=gson.fromJson(response,OrderListType.class);
				if (orderListType!=null&&orderListType.items!=null)
					orders=orderListType.items;
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Action types 1 and 2 clear both lists and fall through to case 3, which appends. On
			// page 1 an empty result shows the empty view instead; for example, page 1 with 0
			// orders calls showEmpty and adds nothing.
			switch (actionType) {
				case 1:
				case 2:
					mLVIsList.clear();
					mDataList.clear();
				case 3:
					if (orders!=null){
						if (page==1) {
							if (orders.size()==0)
								activity.showEmpty();
							else {
								activity.disshowEmpty();
								mDataList.addAll(orders);
							}
						}else {
							activity.disshowEmpty();
							mDataList.addAll(orders);
						}
					}
				break;
			}
			// More pages are assumed only when a full page came back. With mPerpage 10, 10 items
			// enable loading more and 7 disable it. A parse failure leaves orders null and also
			// disables it.
			if (orders!=null&&orders.size()>=mPerpage)
				setMorePage(true);
			else
				setMorePage(false);

			// Ends the pull or load-more state and hides the loading layout after every successful
			// response, even one that failed to parse.
			setFinish();
			((FLActivity)mActivity).dismissLoadingLayout();
		}
		@Override
		public void onFailure(String message) {
			// Failure empties the list. A message containing the login word clears the token,
			// phone and push preferences and opens UserSigninActivity. Any other message shows a
			// tips layout whose retry button calls asyncData again.
			mLVIsList.clear();
			mDataList.clear();
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
			if (message.contains("登录")){
				showMessage("登录状态失效，请重新登录");
				mainApp.setPreference("local.jycs.fox.token","");
				mainApp.setPreference("local.jycs.fox.phone", null);
				mainApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent =new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);
			}else
			((FLActivity) mActivity).showTipsLayout("连接失败","请检查您的网络是否可用", "重试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FLActivity) mActivity).dismissLoadingLayout();
					((FLActivity) mActivity).showLoadingLayout("努力加载中...");
					asyncData();
				}
			});
		}
	};
	/**
	 * Opens the city goods page of uuid, or with select 1 broadcasts its share.
	 */
	CallBack cityGoodCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			//			取类型
			Gson gson = new Gson();
			try {
				ShopCityViewType shopViewType=gson.fromJson(response,ShopCityViewType.class);

				// With select 1 the share URL uses shareType.local_good for type 1 and mall_good
				// otherwise, then appends the good and user ids. For example, uuid a1 and user u9
				// give local_good + "?good_uuid=a1&r_uuid=u9", which is broadcast locally with the
				// parsed goods data.
				if (select==1){
					String url="";
					if (type==1)
						url=shareType.local_good+"?good_uuid=" +uuid+"&r_uuid=" +mainApp.getPreference("local.jycs.fox.USERID");
					else
						url=shareType.mall_good+"?good_uuid=" +uuid+"&r_uuid=" +mainApp.getPreference("local.jycs.fox.USERID");
					Intent intent=new Intent();
					intent.setAction("jycs.fox.city.SHARE_SHOP");
					intent.putExtra("url",url);
					intent.putExtra("shareType",shareType);
					intent.putExtra("shopViewType",shopViewType);
					intent.putExtra("type",type);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}else {
					Intent intent=new Intent();
					intent.setClass(mActivity, ShopCityViewActivity.class);
					intent.putExtra("uuid",uuid);
					intent.putExtra("shopViewType",shopViewType);
					mActivity.startActivity(intent);
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
		}
	};
	//国家
	CallBack countryGoodCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			//			取类型
			Gson gson = new Gson();
			try {
				ShopCityViewType shopViewType=gson.fromJson(response,ShopCityViewType.class);

				if (select==1){
					String url="";
					if (type==1)
						url=shareType.local_good+"?good_uuid=" +uuid+"&r_uuid=" +mainApp.getPreference("local.jycs.fox.USERID");
					else
						url=shareType.mall_good+"?good_uuid=" +uuid+"&r_uuid=" +mainApp.getPreference("local.jycs.fox.USERID");
					Intent intent=new Intent();
					intent.setAction("jycs.fox.city.SHARE_SHOP");
					intent.putExtra("url",url);
					intent.putExtra("shareType",shareType);
					intent.putExtra("shopViewType",shopViewType);
					intent.putExtra("type",type);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}else {
					Intent intent=new Intent();
					intent.setClass(mActivity, ShopCountryViewActivity.class);
					intent.putExtra("uuid",uuid);
					intent.putExtra("shopViewType",shopViewType);
					mActivity.startActivity(intent);
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
		}
	};
	/**
	 * Stores the parsed share data for share clicks. If parsing throws or the request fails, the
	 * previous shareType is kept.
	 */
	CallBack shareCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			//			取类型
			Gson gson = new Gson();
			try {
				shareType = gson.fromJson(response,ShareType.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}
	};

}

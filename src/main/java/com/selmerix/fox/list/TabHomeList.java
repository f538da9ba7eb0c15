/*
 * Builds the home screen as a pull-to-refresh list that has one row. asyncData requests the index
 * data through Api, using selectType and cityid. The shared callback parses the response into the
 * homeType field with Gson and adds a single "title" marker to mDataList. matchListItem turns that
 * marker into the home row layout. inGetView then reads homeType to fill that row with the top
 * banner, two-column goods grids for the hot and new lists, and the activity cards. homeType must
 * be set by a successful callback before the row is bound; until then the row's sections stay
 * empty.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.event.EventViewActivity;
import com.selmerix.fox.shop.ShopCityListActivity;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryListActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.type.HomeBanner;
import com.selmerix.fox.type.HomeType;
import com.selmerix.fox.type.HomeType.Home;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.widget.BannerLayout;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表
 */
public class TabHomeList extends MSPullListView {
	private final String TAG = "TabHomeList";
	private MainApplication mainApp;
	/**
	 * Holds the last parsed index response and is shared between the callback, which writes it,
	 * and inGetView, which reads it; if a later parse throws, the previous value is kept.
	 */
	HomeType homeType;
	private LayoutInflater mInflater;

	int type;
	boolean is_bottom = false;
	String keyWord = null;
	/**
	 * True only until the first asyncData call, so the loading overlay is shown once and later
	 * pull-to-refresh calls skip it.
	 */
	boolean refresh = true;
	/**
	 * Passed to the index request; "1" makes the "more" button open the city shop list, and any
	 * other value opens the country list.
	 */
	String selectType = "";
	String cityid;

	public TabHomeList(PullToRefreshListView lv, Activity activity,
			String selectType, String cityid) {
		super(lv, 2, activity);
		// The activity must be an FLActivity, otherwise this cast throws ClassCastException.
		mainApp = ((FLActivity) activity).mApp;
		this.selectType = selectType;
		this.cityid = cityid;

		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Called last, once mainApp, selectType, cityid and mInflater are all assigned.
		initStart();
	}

	/**
	 * This form leaves selectType as "" and cityid as null, so the index request is sent with
	 * those values and the "more" button opens the country list.
	 */
	public TabHomeList(PullToRefreshListView lv, Activity activity, int type) {
		super(lv, 2, activity);

		mainApp = ((FLActivity) activity).mApp;
		this.type = type;
		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initStart();
	}

	public void refresh() {
		refreshStart();
	}

	@Override
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
			}
		};

	}

	private View.OnClickListener itemOnClickListener;

	@Override
	public void inGetView(View view, final int position) {
		super.inGetView(view, position);
		LogUtils.e("--------inGetView--------");
		LinearLayout llayoutSelf = (LinearLayout) view
				.findViewById(R.id.llayoutSelf);
		LinearLayout llayoutNew = (LinearLayout) view
				.findViewById(R.id.llayoutNew);
		LinearLayout llayoutEvent = (LinearLayout) view
				.findViewById(R.id.llayoutEvent);
		LinearLayout llayoutMore = (LinearLayout) view
				.findViewById(R.id.llayoutMore);
		BannerLayout bannerHome = (BannerLayout) view
				.findViewById(R.id.bannerHome);
		// 更新bannerHome
		bannerHome.update(mActivity);
		TextView textMore = (TextView) view.findViewById(R.id.textMore);
		// The banner keeps a 320:150 aspect with integer division; for example, a width of 720
		// gives a height of 720 * 150 / 320 = 337.
		int width = ((FLActivity) mActivity).getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width * 150 / 320);
		bannerHome.setLayoutParams(params);

		llayoutMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (selectType.equals("1")) {
					Intent intent = new Intent(mContext,
							ShopCityListActivity.class);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							ShopCountryListActivity.class);
					mActivity.startActivity(intent);

				}
			}
		});

		// homeType is null before any successful parse, and in that case nothing beyond the banner
		// sizing and the "more" listener is set.
		if (homeType != null) { // 开始设置
			if (homeType.ad != null) {
				bannerHome.refresh(homeType.ad, 1);
			}
			if (homeType.hot != null) { // 设置商品列表
				ArrayList<List<Home>> all = new ArrayList<List<HomeType.Home>>(); // 要设置的商品列表
				/**
				 * 获取每一行的商品
				 */
				int start = 0;
				// Splits the goods into rows of two; for example, 5 goods give the slices [0,2),
				// [2,4) and [4,5), and the odd last slice ends the loop. Each slice is a subList
				// view backed by homeType.hot.
				for (; start < homeType.hot.size(); start = start + 2) {
					if ((start + 2) <= homeType.hot.size()) { // 满两条数据
						all.add(homeType.hot.subList(start, start + 2));
					} else if ((start + 1) <= homeType.hot.size()) { // 满一条数据
						all.add(homeType.hot.subList(start, start + 1));
						break; // 遍历结束
					}
				}

				setSelfShop(all, llayoutSelf);// 设置自营列表
			}
			if (homeType.activityList != null) { // 设置活动
				setEvent(homeType.activityList, llayoutEvent);
			}
			if (homeType.newList != null) { // 新品推荐
				ArrayList<List<Home>> all = new ArrayList<List<HomeType.Home>>(); // 要设置的商品列表
				/**
				 * 获取每一行的商品
				 */
				int start = 0;
				// Same pairing as the hot list, so 3 new goods give one row of two and one row of
				// one.
				for (; start < homeType.newList.size(); start = start + 2) {
					if ((start + 2) <= homeType.newList.size()) { // 满两条数据
						all.add(homeType.newList.subList(start, start + 2));
					} else if ((start + 1) <= homeType.newList.size()) { // 满一条数据
						all.add(homeType.newList.subList(start, start + 1));
						break; // 遍历结束
					}
				}
				setSelfShop(all, llayoutNew);// 设置新品列表
			}
		}

	}

	/**
	 * 设置活动
	 * 
	 * @param activityList
	 *            活动列表
	 * @param llayoutEvent
	 *            父容器
	 */
	private void setEvent(ArrayList<Home> activityList,
			final LinearLayout llayoutEvent) {
		// Cleared first so that rebinding the row does not stack duplicate activity cards.
		llayoutEvent.removeAllViews();
		for (int i = 0; i < activityList.size(); i++) { // 遍历
			final View item = mInflater.inflate(R.layout.list_item_event, null);
			final Home home = activityList.get(i);
			final LinearLayout llayoutAll = (LinearLayout) item
					.findViewById(R.id.llayoutAll);
			TextView textName = (TextView) item.findViewById(R.id.textName);
			TextView textTip = (TextView) item.findViewById(R.id.textTip);
			RelativeLayout rlayoutPic = (RelativeLayout) item
					.findViewById(R.id.rlayoutPic);
			final BannerLayout bannerHome = (BannerLayout) item
					.findViewById(R.id.bannerHome);

			bannerHome.update(mActivity);
			// 设置ViewPager
			if (!TextUtils.isEmpty(home.pics)) { // 如果不为空
				ArrayList<HomeBanner> banner = new ArrayList<HomeBanner>();
				// A pics string without commas is one image; "a,b" gives two banner entries, and
				// each entry carries the activity's id.
				if (!home.pics.contains(",")) { // 如果就一张图片
					HomeBanner homeBanner = new HomeBanner();
					homeBanner.image = home.pics;
					homeBanner.id = home.id;
					banner.add(homeBanner);
				} else { // 如果有多张图片
					// String.split drops trailing empty strings, so "a,b," still yields two
					// images.
					String[] pic = home.pics.split(",");
					for (int m = 0; m < pic.length; m++) { // 每一张图片

						HomeBanner homeBanner = new HomeBanner();
						homeBanner.image = pic[m];
						homeBanner.id = home.id;
						banner.add(homeBanner);
					}
				}
				bannerHome.refresh(banner, 2);
			}
			// If an inflated item has no picture container, the loop stops here, so this item and
			// all later activities are not added.
			if (rlayoutPic != null) { // 有图片容器
				int width = ((FLActivity) mActivity).getWidth();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, width * 150 / 320);
				rlayoutPic.setLayoutParams(params);
			} else { // 没有图片容器则结束
				break;
			}
			textName.setText(home.title);
			textTip.setText(home.sub_title);
			// 设置点击事件
			llayoutAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext,
							EventViewActivity.class);
					intent.putExtra("id", home.id);
					intent.putExtra("title", home.title);
					mActivity.startActivity(intent);
				}
			});
			llayoutEvent.addView(item);// 添加到父容器
			// Only the last card has its layout params replaced with zero margins, so it ends
			// flush with the container.
			if (i == (activityList.size() - 1)) { // 如果是最后一项了
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0); // 去掉间距
				llayoutAll.setLayoutParams(params);
			}
		}
	}

	/**
	 * 设置商品列表
	 * 
	 * @param shopRows
	 *            商品列表
	 * @param linearLayout
	 *            父容器
	 */
	private void setSelfShop(ArrayList<List<Home>> shopRows,
			LinearLayout linearLayout) {
		// Cleared so that repeated binds of the same row rebuild the grid instead of appending to
		// it.
		linearLayout.removeAllViews();
		for (int i = 0; i < shopRows.size(); i++) { // 遍历行总数
			final View item = mInflater.inflate(R.layout.list_item_home_shop,
					null);
			final List<Home> shops = shopRows.get(i);
			LinearLayout llayoutGood1 = (LinearLayout) item
					.findViewById(R.id.llayoutGood1);
			RelativeLayout rLayout1 = (RelativeLayout) item
					.findViewById(R.id.rLayout1);
			ImageView imageGood1 = (ImageView) item
					.findViewById(R.id.imageGood1);
			TextView textGoodName1 = (TextView) item
					.findViewById(R.id.textGoodName1);
			TextView textPrice1 = (TextView) item.findViewById(R.id.textPrice1);
			LinearLayout llayoutGood2 = (LinearLayout) item
					.findViewById(R.id.llayoutGood2);
			RelativeLayout rLayout2 = (RelativeLayout) item
					.findViewById(R.id.rLayout2);
			ImageView imageGood2 = (ImageView) item
					.findViewById(R.id.imageGood2);
			TextView textGoodName2 = (TextView) item
					.findViewById(R.id.textGoodName2);
			TextView textPrice2 = (TextView) item.findViewById(R.id.textPrice2);
			TextView textNum1 = (TextView) item.findViewById(R.id.textNum1);
			TextView textNum2 = (TextView) item.findViewById(R.id.textNum2);

			// Each cell is a square of (width - 8dp) / 2 with a 2dp margin on every side, so two
			// cells plus their margins fill the width; for example, 720 px at density 2 gives 352
			// px cells with 4 px margins.
			int width = ((FLActivity) mActivity).getWidth();
			float density = ((FLActivity) mActivity).getMetricsDensity();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((width - 8f * density) / 2), (int) ((width - 8f * density) / 2));
			params.setMargins((int) (2f * density), (int) (2f * density),
					(int) (2f * density), (int) (2f * density));
			// Both cells share this one params object, so they always get the same size.
			rLayout1.setLayoutParams(params);
			rLayout2.setLayoutParams(params);
			// Each slice made in inGetView has one or two goods, so only these two cases occur.
			if (shops.size() == 2) { // 如果有两件商品
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image,
						R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				textNum1.setText("已售" + shops.get(0).sales_num);
				llayoutGood1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// A good_type of "1" opens the city goods page and anything else opens the
						// country goods page; in both cases good_uuid is passed as "uuid".
						if(shops.get(0).good_type.equals("1")){
							Intent intent = new Intent(mContext,
									ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).good_uuid);
							mActivity.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext,
									ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).good_uuid);
							mActivity.startActivity(intent);
						}
					}
				});
				ImageLoaderUtil.setImage(imageGood2, shops.get(1).image,
						R.mipmap.default_image150);
				textGoodName2.setText(shops.get(1).name);
				textPrice2.setText(shops.get(1).good_price);
				textNum2.setText("已售" + shops.get(1).sales_num);
				llayoutGood2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if(shops.get(1).good_type.equals("1")){
							Intent intent = new Intent(mContext,
									ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(1).good_uuid);
							mActivity.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext,
									ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(1).good_uuid);
							mActivity.startActivity(intent);
						}
					}
				});
			} else if (shops.size() == 1) { // 如果只有一件商品
				// INVISIBLE, unlike GONE, keeps the empty second cell's space, so a lone good
				// stays half-width in the left column.
				llayoutGood2.setVisibility(View.INVISIBLE);

				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image,
						R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				textNum1.setText("已售" + shops.get(0).sales_num);
				llayoutGood1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (shops.get(0).good_type.equals("1")) {
							Intent intent = new Intent(mContext,
									ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).good_uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).good_uuid);
							mActivity.startActivity(intent);
						}
					}
				});
			}
			linearLayout.addView(item);
		}
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem LVItem = null;
		// Only the "title" marker string yields a row; any other object returns null.
		if (obj.equals("title")) { // 首页项目
			LVItem = new MSListViewItem(position, mActivity,
					R.layout.list_item_tab_home, itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		// Loading overlay on the first load only; the retry handler in onFailure shows it again
		// itself.
		if (refresh) { // 是第一次
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		// The index response comes back through callback; selectType and cityid are sent as given,
		// including null.
		new Api(callback, mainApp).index(selectType, cityid);

	}

	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();

			try {
				// On malformed JSON the stack trace is printed and homeType keeps its previous
				// value.
				homeType = gson.fromJson(response, HomeType.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Action types 1 and 2 clear both lists and fall through into case 3, which appends
			// the marker without clearing, so a refresh leaves at most one row.
			switch (actionType) {
			case 1:
			case 2:
				mLVIsList.clear();
				mDataList.clear();
			case 3:
				// When nothing has been parsed yet, no marker is added and the list stays empty.
				if (homeType != null) {
					mDataList.add("title");
				}
				break;
			default:
				break;
			}
			// The whole home page sits in one row, so paging is switched off after every
			// successful load.
			setMorePage(false);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		// The loading overlay is replaced by a failure tip whose retry button shows loading again
		// and calls asyncData directly, which sends the same index request.
		@Override
		public void onFailure(String error) {

			((FLActivity) mActivity).dismissLoadingLayout();
			((FLActivity) mActivity).showTipsLayout("连接失败", error, "重试",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((FLActivity) mActivity).dismissLoadingLayout();
							((FLActivity) mActivity).showLoadingLayout("努力加载中...");
							asyncData();
						}
					});
		}
	};
}

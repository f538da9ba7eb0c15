/*
 * Shows shop search results as a pull-to-refresh list with two shops per row. asyncData asks the
 * Api for one page of matches, choosing searchGoodList or mallsearchGoodList by selectType. The
 * shared callback parses the JSON into ShopListType, cuts the shops into two-element sublists and
 * adds them to mDataList. matchListItem inflates list_item_all_shop for each pair, and inGetView
 * fills its two square tiles, whose clicks open a shop view chosen by the same selectType. When
 * the first page has no matches, recommended shops are paired the same way and handed to the
 * activity's empty state instead.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Intent;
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
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.shop.ShopSearchActivity;
import com.selmerix.fox.type.ShopListType;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchList extends MSPullListView {
	private View.OnClickListener itemOnClickListener;

	private MainApplication mainApp;
	/**
	 * keyword, activity and selectType are set only by the four-argument constructor; asyncData,
	 * onSuccess and the tile click handlers all read them.
	 */
	String keyword;
	ShopSearchActivity activity;
	String selectType;
	/**
	 * Holds the last parsed response and is overwritten on every successful reply, including one
	 * whose items are empty.
	 */
	ShopListType shopListType;

	public ShopSearchList(PullToRefreshListView lv, Activity activity) {
		super(lv, 2, activity);
		mainApp = ((FLActivity) activity).mApp;
		initStart();
	}

	public ShopSearchList(PullToRefreshListView lv, ShopSearchActivity activity,
			String keyword, String selectType) {
		super(lv, 2, activity);
		mainApp = activity.mApp;
		this.keyword = keyword;
		this.activity = activity;
		this.selectType = selectType;
		// Called last, so keyword, activity and selectType are assigned before loading starts.
		initStart();
	}

	public void refresh() {
		refreshStart();
	}

	@Override
	public void ensureUi() {
		// mPerpage is both the page size sent to the Api and the threshold in onSuccess that
		// decides whether another page exists.
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void inGetView(View view, int position) {
		super.inGetView(view, position);
		// Rows are lists of one or two shops built in onSuccess; any other entry is left unbound.
		if (mDataList.get(position) instanceof List) {
			final List<ShopListType.ShopType> shops = (List<ShopListType.ShopType>) mDataList
					.get(position);

			LinearLayout llayoutGood1 = (LinearLayout) view
					.findViewById(R.id.llayoutGood1);
			RelativeLayout rLayout1 = (RelativeLayout) view
					.findViewById(R.id.rLayout1);
			ImageView imageGood1 = (ImageView) view
					.findViewById(R.id.imageGood1);
			TextView textGoodName1 = (TextView) view
					.findViewById(R.id.textGoodName1);
			TextView textPrice1 = (TextView) view.findViewById(R.id.textPrice1);
			LinearLayout llayoutGood2 = (LinearLayout) view
					.findViewById(R.id.llayoutGood2);
			RelativeLayout rLayout2 = (RelativeLayout) view
					.findViewById(R.id.rLayout2);
			ImageView imageGood2 = (ImageView) view
					.findViewById(R.id.imageGood2);
			TextView textGoodName2 = (TextView) view
					.findViewById(R.id.textGoodName2);
			TextView textPrice2 = (TextView) view.findViewById(R.id.textPrice2);

			TextView textNum1 = (TextView) view.findViewById(R.id.textNum1);
			TextView textNum2 = (TextView) view.findViewById(R.id.textNum2);

			// The screen width and density come from FLActivity and size both tiles below.
			int width = ((FLActivity) mActivity).getWidth();
			float density = ((FLActivity) mActivity).getMetricsDensity();

			// Square tile side is (width - 8*density) / 2, e.g. width 1080, density 3 gives
			// (1080 - 24) / 2 = 528 px. A 2*density margin (6 px) surrounds each tile, and both
			// tiles share this one params object.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) ((width - 8 * density) / 2),
					(int) ((width - 8 * density) / 2));
			params.setMargins((int) (2 * density), (int) (2 * density), (int) (2 * density),
					(int) (2 * density));
			rLayout1.setLayoutParams(params);
			rLayout2.setLayoutParams(params);

			// Only sizes 1 and 2 can occur, because the pairing loops never build empty rows or
			// rows longer than two.
			if (shops.size() == 2) {
				// Set back to VISIBLE explicitly, since the one-shop branch below hides this half.
				llayoutGood2.setVisibility(View.VISIBLE);
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image,
						R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				// sales_num is appended to a fixed label.
				textNum1.setText("已售" + shops.get(0).sales_num);

				// The final shops list is captured, so a click opens the uuid of the shop bound
				// here; selectType "1" opens ShopCityViewActivity, and any other value opens
				// ShopCountryViewActivity.
				llayoutGood1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext,
									ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						}
					}
				});

				ImageLoaderUtil.setImage(imageGood2, shops.get(1).image,
						R.mipmap.default_image150);
				textGoodName2.setText(shops.get(1).name);
				textPrice2.setText(shops.get(1).good_price);
				textNum2.setText("已售" + shops.get(1).sales_num);

				// Same routing as the first tile, but for the shop at index 1.
				llayoutGood2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext,
									ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(1).uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(1).uuid);
							mActivity.startActivity(intent);
						}
					}
				});
			} else if (shops.size() == 1) {
				// INVISIBLE rather than GONE keeps the second half's space in the row layout.
				llayoutGood2.setVisibility(View.INVISIBLE);
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image,
						R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				textNum1.setText("已售" + shops.get(0).sales_num);

				llayoutGood1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext,
									ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).uuid);
							mActivity.startActivity(intent);
						}
					}
				});
			}

		}
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem LVItem = null;
		// Only pair rows get an item; for any other object this returns null.
		if (obj instanceof List) {
			LVItem = new MSListViewItem(position, mActivity,
					R.layout.list_item_all_shop, itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		// refresh starts true, so only the first call shows the loading layout; later pages load
		// without it.
		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		// Both endpoints receive the keyword, the current page and mPerpage; only the method
		// differs by selectType.
		if (selectType.equals("1")) {
			new Api(callback, mainApp).searchGoodList(keyword, page, mPerpage);
		} else {
			new Api(callback, mainApp).mallsearchGoodList(keyword, page,
					mPerpage);
		}
	}
	

	boolean refresh = true;
	
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();

			ArrayList<ShopListType.ShopType> shops = null;
			try {
				shopListType = gson.fromJson(response, ShopListType.class);
				// Non-empty items hide the empty state. An empty or missing items list on page 1
				// shows recommended shops instead; on a later page it only ends paging. A parse
				// error leaves shops null and changes neither.
				if (shopListType != null && shopListType.items != null && shopListType.items.size() > 0) {
					shops = shopListType.items;
					activity.disshowEmpty();
				}else if (page == 1) {
					// no results: show the recommended shops in pairs instead
					ArrayList<List<ShopListType.ShopType>> rows = new ArrayList<List<ShopListType.ShopType>>();
					if (shopListType != null && shopListType.recommend != null) {
						// Steps by two: with 5 recommended shops, i=0 and i=2 add full pairs (0–2,
						// 2–4), and i=4 adds the single shop 4–5 and stops. Each row is a subList
						// view of the parsed list.
						for (int i = 0; i < shopListType.recommend.size(); i = i+2) {
							if (i+2 <= shopListType.recommend.size()) {
								rows.add(shopListType.recommend.subList(i, i+2));
							}else if (i+1 <= shopListType.recommend.size()) {
								rows.add(shopListType.recommend.subList(i, i+1));
								break;
							}
						}
					}
					activity.showEmpty(rows);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			// Types 1 and 2 clear both lists and fall through to 3, which appends; any other type
			// leaves the list unchanged.
			switch (actionType) {
			case 1:
			case 2:
				mLVIsList.clear();
				mDataList.clear();
			case 3:
				// shops is non-null only when the response had items, so the empty first-page case
				// and parse errors add nothing here.
				if (shops != null) {
					activity.disshowEmpty();
					// each list row shows two shops
					ArrayList<List<ShopListType.ShopType>> rows = new ArrayList<List<ShopListType.ShopType>>();
					// Uses the same pairing as the recommendations: 10 shops give 5 full rows,
					// while 7 give 3 pairs and a final single.
					for (int i = 0; i < shops.size(); i = i+2) {
						if (i+2 <= shops.size()) {
							rows.add(shops.subList(i, i+2));
						}else if (i+1 <= shops.size()) {
							rows.add(shops.subList(i, i+1));
							break;
						}
					}
					mDataList.addAll(rows);
				}
			}
			// A full page means more may follow. With mPerpage 10, 10 items enable paging and 7
			// disable it; a reply without items or a parse error also disables it.
			if (shops != null && shops.size() >= mPerpage) {
				setMorePage(true);
			} else {
				setMorePage(false);
			}
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String msg) {
			// A failure clears the shown rows whatever the action type, then offers a retry button
			// that calls refreshStart.
			mLVIsList.clear();
			mDataList.clear();
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
			((FLActivity) mActivity).showTipsLayout("连接失败", "请检查您的网络是否可用",
					"重试", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							((FLActivity) mActivity).dismissLoadingLayout();
							refreshStart();
						}
					});
		}
	};

}

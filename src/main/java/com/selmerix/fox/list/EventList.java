/*
 * Shows one event as a pull-to-refresh list: a header row with a picture carousel, then rows of up
 * to two goods each. asyncData shows a loading layout on the first load only, reads the
 * selected-type preference and requests the event by id. The callback parses the JSON into
 * eventListType, sets the host activity's title, and fills mDataList with a "title" marker
 * followed by two-item sublists of goods. matchListItem and inGetView both branch on these two
 * entry kinds to pick and fill a layout. Tapping a good opens the city or country shop view,
 * chosen from the selectType read at load time.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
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
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.type.EventListType;
import com.selmerix.fox.type.EventListType.EventType;
import com.selmerix.fox.type.HomeBanner;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.BannerLayout;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;
import java.util.List;

public class EventList extends MSPullListView{
	private final String TAG = "EventList";
	private MainApplication mainApp;
	
	EventViewActivity activity;
	
	boolean is_bottom =false;
	String keyWord=null;

	/**
	 * Last parsed response; the header row reads its pics and id when it is drawn.
	 */
	EventListType eventListType;
	
	/**
	 * Preference value read in asyncData; "1" sends item taps to ShopCityViewActivity, any other
	 * value to ShopCountryViewActivity.
	 */
	String selectType;
	
	/**
	 * Event id passed to Api.activityInfo; this constructor leaves it null.
	 */
	String id=null;
	
	/**
	 * 只在首次加载时显示加载提示
	 */
	boolean refresh=true; 
	
	public EventList(PullToRefreshListView view,Activity activity) {
		super(view, 2, activity);
		mainApp = ((FLActivity)activity).mApp;
		initStart();
	}
	
	/**
	 * Stores the host activity, whose setTitle receives the event title in onSuccess.
	 */
	public EventList(PullToRefreshListView view,EventViewActivity activity,String id) {
		super(view, 2, activity);
		mainApp = activity.mApp;
		this.activity = activity;
		this.id = id;
		initStart();
	}
	
	public void refresh(){
		refreshStart();
	}

	@Override
	public void ensureUi() {
		// Page size; onSuccess compares the returned item count against it.
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer)view.getTag();
			}
		};
	}

	@Override
	public void inGetView(View convertView, int position) {
		super.inGetView(convertView, position);
		// A "title" entry is the header marker that onSuccess adds once at the head of mDataList.
		if (mDataList.get(position).equals("title")) {
			if (eventListType != null) {
				BannerLayout bannerHome = (BannerLayout) convertView.findViewById(R.id.bannerHome);
				bannerHome.update(mActivity);
				RelativeLayout rlayoutPic = (RelativeLayout) convertView.findViewById(R.id.rlayoutPic);
				if (!TextUtils.isEmpty(eventListType.pics)) {
					ArrayList<HomeBanner> banner = new ArrayList<>();
					// pics holds one image or a comma-separated list; each image becomes a banner
					// entry carrying the same event id.
					if (!eventListType.pics.contains(",")) {
						HomeBanner homeBanner = new HomeBanner();
						homeBanner.image = eventListType.pics;
						homeBanner.id = eventListType.id;
						banner.add(homeBanner);
					} else {
						String [] pic = eventListType.pics.split(",");
						for (int m = 0; m < pic.length; m++) {
							HomeBanner homeBanner = new HomeBanner();
							homeBanner.image = pic[m];
							homeBanner.id = eventListType.id;
							banner.add(homeBanner);
						}
					}

					bannerHome.refresh(banner, 3);
				}
				
				if (rlayoutPic != null) {
					int width = ((FLActivity) mActivity).getWidth();
					// Sets the header to a 320:150 aspect ratio, e.g. width 1080 gives height
					// 1080*150/320 = 506.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 150 /320);
					rlayoutPic.setLayoutParams(params);
				}
			}
		} else if (mDataList.get(position) instanceof List){
			@SuppressWarnings("unchecked")
			final List<EventType> shops = (List<EventType>) mDataList.get(position);
			LinearLayout llayoutGood1 = (LinearLayout) convertView.findViewById(R.id.llayoutGood1);
			RelativeLayout rLayout1 = (RelativeLayout) convertView.findViewById(R.id.rLayout1);
			ImageView imageGood1 = (ImageView) convertView.findViewById(R.id.imageGood1);
			TextView textGoodName1 = (TextView) convertView.findViewById(R.id.textGoodName1);
			TextView textPrice1 = (TextView) convertView.findViewById(R.id.textPrice1);
			LinearLayout llayoutGood2 = (LinearLayout) convertView.findViewById(R.id.llayoutGood2);
			RelativeLayout rLayout2 = (RelativeLayout) convertView.findViewById(R.id.rLayout2);
			ImageView imageGood2 = (ImageView) convertView.findViewById(R.id.imageGood2);
			TextView textGoodName2 = (TextView) convertView.findViewById(R.id.textGoodName2);
			TextView textPrice2 = (TextView) convertView.findViewById(R.id.textPrice2);
			TextView textNum1 = (TextView) convertView.findViewById(R.id.textNum1);
			TextView textNum2 = (TextView) convertView.findViewById(R.id.textNum2);
			int width = ((FLActivity) mActivity).getWidth();
			float density = ((FLActivity) mActivity).getMetricsDensity();
			// Each cell is square, half of the width less 8 density units, which covers the 2-unit
			// margin on each side of both cells. E.g. width 1080 at density 3 gives (1080-24)/2 =
			// 528, and 2*(528+12) = 1080.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)((width - 8 * density)/2), (int)((width - 8 * density)/2));
			params.setMargins((int)(2*density), (int)(2*density), (int)(2*density), (int)(2*density));
			rLayout1.setLayoutParams(params);
			rLayout2.setLayoutParams(params);
			// Two goods fill both cells; a single trailing good keeps the second cell INVISIBLE,
			// not GONE, so the first cell keeps its size and place.
			if (shops.size() == 2) {
				llayoutGood2.setVisibility(View.VISIBLE);
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image, R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				textNum1.setText("已售" + shops.get(0).sales_num);
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).good_uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).good_uuid);
							mActivity.startActivity(intent);
						}
					}
				});
				
				ImageLoaderUtil.setImage(imageGood2, shops.get(1).image, R.mipmap.default_image150);
				textGoodName2.setText(shops.get(1).name);
				textPrice2.setText(shops.get(1).good_price);
				textNum2.setText("已售" + shops.get(1).sales_num);
				llayoutGood2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(1).good_uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(1).good_uuid);
							mActivity.startActivity(intent);
						}
					}
				});
			} else if (shops.size() == 1) {
				llayoutGood2.setVisibility(View.INVISIBLE);
				ImageLoaderUtil.setImage(imageGood1, shops.get(0).image, R.mipmap.default_image150);
				textGoodName1.setText(shops.get(0).name);
				textPrice1.setText(shops.get(0).good_price);
				textNum1.setText("已售" + shops.get(0).sales_num);
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (selectType.equals("1")) {
							Intent intent = new Intent(mContext, ShopCityViewActivity.class);
							intent.putExtra("uuid", shops.get(0).good_uuid);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ShopCountryViewActivity.class);
							intent.putExtra("uuid", shops.get(0).good_uuid);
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
		// Chooses the row layout by entry kind; any other kind gets null.
		if(obj.equals("title")){
			LVItem = new MSListViewItem(position,mActivity, R.layout.list_item_event_title,itemOnClickListener);
		} else if (obj instanceof List){
			LVItem = new MSListViewItem(position,mActivity, R.layout.list_item_all_shop,itemOnClickListener);
		}
		
		return LVItem;
	}

	@Override
	public void asyncData() {
		// Only the first call shows the loading layout, because the flag is cleared right away.
		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		// Read before each request so that item taps use the current preference.
		selectType = mainApp.getPreference("local.jycs.fox.SELECTTYPE");
		new Api(callback, mainApp).activityInfo(id);
	}

	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			List<EventType> items = null;
			try {
				// A parse failure is only printed; items then stays null and the list gets just
				// the header.
				eventListType = gson.fromJson(response, EventListType.class);
				if (eventListType != null && eventListType.goodList != null) {
					items = eventListType.goodList;
					activity.setTitle(eventListType.title);
					System.out.println(items.size());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			switch (actionType) {
				// Cases 1 and 2 clear both lists and then fall through into case 3, which appends.
				// Case 3 alone appends to the existing rows.
				case 1:
				case 2:{
					mLVIsList.clear();
					mDataList.clear();
				}
				case 3:{
					// Guarded so that repeated appends keep a single header row.
					if (!mDataList.contains("title"))
						mDataList.add("title");
					List<List<EventType>> all = new ArrayList<>();
					if (items != null) {
						// Splits the goods into pairs, with a last single item if the count is
						// odd. E.g. 5 items: i=0 gives [0,2), i=2 gives [2,4), i=4 fails 6<=5 and
						// gives [4,5), then the loop breaks. The rows are subList views of items.
						for (int i = 0; i < items.size(); i = i +2) {
							if (i + 2 <= items.size()) {
								all.add(items.subList(i, i + 2));
							} else if (i + 1 <= items.size()) {
								all.add(items.subList(i, i + 1));
								break;
							}
						}
					mDataList.addAll(all);
					}
					break;
				}
			}

			//设置perpage，判断是否可以进行分页
			if (items != null && items.size() >= mPerpage) {
				setMorePage(true);
				is_bottom=false;
			}else{
				setMorePage(false);
			}
			setMorePage(false);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String errorMessage) {
			// Shows the error, then ends the refresh and hides the loading layout, the same way
			// the success path ends.
			showMessage(errorMessage);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}
	};
	private View.OnClickListener itemOnClickListener;
}

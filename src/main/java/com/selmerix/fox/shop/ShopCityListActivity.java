/*
 * Shows a filterable shop list with three header tabs for category, area and sort order. Each tab
 * toggles a dropdown panel. openPanel hides whichever panel was open before, so at most one panel
 * is visible. Choosing a row stores one of category_id, area_id or order_type and builds a new
 * ShopList from all three plus the stored location and type preferences. The sort options are
 * fixed in code, while the category and area options arrive later through Api callbacks that fill
 * their panels. showEmpty and disshowEmpty swap the list container with an empty-state view.
 */
package com.selmerix.fox.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.list.ShopList;
import com.selmerix.fox.type.SortType;
import com.selmerix.fox.type.SortType2;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopCityListActivity extends FLActivity {
	LinearLayout llayoutSort,llayout1,llayout2,llayoutArea,llayoutArea2,llayoutOther,llayoutOther2;
	LinearLayout includEmpty,llayoutList;
	TextView textEmpty;
	ImageButton ImageBack;
	TextView textSearch;
	private PullToRefreshListView listview;
	private LayoutInflater mInflater;
	LinearLayout llayoutAll,llayoutCity,llayoutPrice;
	TextView textAll,textCity,textPrice;
	ImageView image1,image2,image3;
	/**
	 * cityid, lat, lng and selectType are read from preferences once in ensureUi and passed
	 * unchanged to every ShopList, so later preference changes are not seen until the activity is
	 * recreated.
	 */
	String cityid,lat,lng,selectType,name;
	ShopList shopList;
	/**
	 * The select* fields remember the currently highlighted views. They stay null until the first
	 * highlight, and openPanel, selectCategory and selectSubcategory use them to undo the previous
	 * highlight before applying a new one.
	 */
	LinearLayout selectHeader=null;
	LinearLayout selectPanel=null;
	TextView selectText=null;
	TextView selectCategoryText=null;
	TextView selectSubcategoryText=null;
	ImageView selectImage=null;
	Button selectBtn=null;
	/**
	 * Each flag mirrors whether its tab's panel is open. The tab click handlers read the flag to
	 * decide between opening and closing.
	 */
	boolean is_category_open=false,is_area_open=false,is_sort_open=false;
	
	/**
	 * These are the current filter values, all starting at 0. Every ShopList is built from all
	 * three, so changing one filter keeps the other two.
	 */
	int category_id=0,order_type=0,area_id = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before linkUiVar, which looks up its views by id.
		setContentView(R.layout.activity_shop_list_city);
		// The inflater must exist before ensureUi(), because setSortOrders() inflates rows right
		// away.
		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linkUiVar();
		bindListener();
		ensureUi();
		this.setSwipeBackEnable(false);
	}
	
	@Override
	public void linkUiVar() {
		llayoutSort=(LinearLayout) findViewById(R.id.llayoutSort);
		llayout1=(LinearLayout) findViewById(R.id.llayout1);
		llayout2=(LinearLayout)findViewById(R.id.llayout2);
		llayoutArea=(LinearLayout) findViewById(R.id.llayoutArea);
		llayoutArea2=(LinearLayout) findViewById(R.id.llayoutArea2);
		llayoutOther=(LinearLayout) findViewById(R.id.llayoutOther);
		llayoutOther2=(LinearLayout) findViewById(R.id.llayoutOther2);
		listview=(PullToRefreshListView) findViewById(R.id.listview);
		llayoutList=(LinearLayout) findViewById(R.id.llayoutList);
		
		includEmpty=(LinearLayout) findViewById(R.id.includEmpty);
		textEmpty=(TextView) findViewById(R.id.textEmpty);
		ImageBack=(ImageButton) findViewById(R.id.ImageBack);
		textSearch=(TextView) findViewById(R.id.textSearch);
		llayoutAll=(LinearLayout) findViewById(R.id.llayoutAll);
		llayoutCity=(LinearLayout) findViewById(R.id.llayoutCity);
		llayoutPrice=(LinearLayout) findViewById(R.id.llayoutPrice);
		textAll=(TextView) findViewById(R.id.textAll);
		textCity=(TextView) findViewById(R.id.textCity);
		textPrice=(TextView) findViewById(R.id.textPrice);
		image1=(ImageView) findViewById(R.id.image1);
		image2=(ImageView) findViewById(R.id.image2);
		image3=(ImageView) findViewById(R.id.image3);
	}

	@Override
	public void bindListener() {
		ImageBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ShopSearchActivity.class);
				startActivity(intent);
			}
		});
		llayoutAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The other two flags are cleared because openPanel hides whatever panel was open.
				// For example, with the category panel open, tapping the area tab opens the area
				// panel and openPanel hides the category panel. Without this reset,
				// is_category_open would stay true and the next category tap would close an
				// already hidden panel instead of opening it.
				is_sort_open=false;
				is_area_open=false;
				if(is_category_open){
					is_category_open=false;
					closePanel(llayoutAll, llayoutSort, textAll, image1);
				}
				else{
					is_category_open=true;
					openPanel(llayoutAll, llayoutSort, textAll, image1);
				}
			}
		});
		llayoutCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				is_category_open=false;
				is_sort_open=false;
				if (is_area_open) {
					is_area_open=false;
					closePanel(llayoutCity, llayoutArea, textCity, image2);
				}else {
					is_area_open=true;
					openPanel(llayoutCity, llayoutArea, textCity, image2);
				}
			}
		});
		llayoutPrice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				is_category_open=false;
				is_area_open=false;
				if (is_sort_open) {
					is_sort_open=false;
					closePanel(llayoutPrice, llayoutOther, textPrice, image3);
				}else{
					is_sort_open=true;
					openPanel(llayoutPrice, llayoutOther, textPrice, image3);
				}
			}
		});
	}

	@Override
	public void ensureUi() {
		// These values are read once here and not refreshed on resume.
		cityid = mApp.getPreference("local.jycs.fox.CITYID");
		lat = mApp.getPreference("local.jycs.fox.LAT");
		lng = mApp.getPreference("local.jycs.fox.LNG");
		selectType = mApp.getPreference("local.jycs.fox.SELECTTYPE");
		// An absent extra leaves category 0, so setSubcategories highlights no intent category on
		// first load.
		category_id=getIntent().getIntExtra("category_id", 0);
		name=getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			textAll.setText(name);
		}
		// Both requests answer later through categoryCallback and areaCallback. The category and
		// area panels stay empty until then, and also stay empty if parsing fails.
		new Api(categoryCallback, mApp).categoryList();
		
		new Api(areaCallback, mApp).areaList(cityid);
		
		// Each sort entry's id matches its list position (0 to 3), so order_type equals the tapped
		// row's index.
		ArrayList<SortType> sortTypes = new ArrayList<SortType>();
		sortTypes.add(0, new SortType(0, "智能排序"));
		sortTypes.add(1, new SortType(1, "离我最近"));
		sortTypes.add(2, new SortType(2, "价格最低"));
		sortTypes.add(3, new SortType(3, "人气最高"));
		setSortOrders(sortTypes);
		// The first ShopList uses the intent category with area and sort at 0. It is built without
		// waiting for the category or area callbacks.
		shopList=new ShopList(listview, this, category_id, order_type, area_id, lat, lng, selectType);
	}
	
	/**
	 * Builds one row per sort option in llayoutOther2. removeAllViews keeps repeated calls from
	 * stacking duplicate rows. Each listener captures its own index and the list itself, not a
	 * copy.
	 */
	private void setSortOrders(final ArrayList<SortType> sortTypes) {
		llayoutOther2.removeAllViews();
		for (int i = 0; i < sortTypes.size(); i++) {
			final int index = i;
			View view = mInflater.inflate(R.layout.list_item_shop_sort, null);
			final TextView textSort=(TextView) view.findViewById(R.id.textSort);
			textSort.setText(sortTypes.get(i).name);
			textSort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					order_type=sortTypes.get(index).id;
					textPrice.setText(sortTypes.get(index).name);
					// Any filter change builds a fresh ShopList over the same listview rather than
					// updating the existing one.
					shopList=new ShopList(listview, ShopCityListActivity.this, category_id, order_type, area_id, lat, lng, selectType);
					is_sort_open=false;
					closePanel(llayoutPrice, llayoutOther, textPrice, image3);
				}
			});
			llayoutOther2.addView(view);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Parses the response as a list of SortType. If the parse result is null, or the JSON is
	 * malformed (caught and logged), the area panel is left as it was.
	 */
	CallBack areaCallback=new CallBack() {
		
		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<SortType>>() {
			}.getType();
			try {
				ArrayList<SortType> sortTypes = gson.fromJson(result, listType);
				if (sortTypes!=null) {
					// Choosing this prepended row sets area_id back to 0, the same value used on
					// first load.
					sortTypes.add(0, new SortType(0,"全城"));
					setAreas(sortTypes);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};
	CallBack categoryCallback=new CallBack() {
		
		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<SortType2>>() {
			}.getType();
			try {
				ArrayList<SortType2> sortTypes = gson.fromJson(result, listType);
				if (sortTypes!=null) {
					// Prepended "all" row with id 0. setCategories treats index 0 specially, so
					// this must stay first.
					sortTypes.add(0,new SortType2(0, "全部") );
					setCategories(sortTypes);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Greys the previously highlighted header and hides its panel before recording and
	 * highlighting the new one. For example, with the sort panel open, opening the category panel
	 * hides llayoutOther, greys textPrice and then shows llayoutSort.
	 */
	public void openPanel(LinearLayout header,LinearLayout panel,TextView textView,ImageView imageView) {
		if (selectHeader!=null) {
			selectText.setTextColor(getResources().getColor(R.color.gray666));
			selectImage.setImageDrawable(getResources().getDrawable(R.mipmap.u51));
			selectPanel.setVisibility(View.GONE);
		}
		selectText=textView;
		selectHeader=header;
		selectPanel=panel;
		selectImage=imageView;
		selectText.setTextColor(getResources().getColor(R.color.btn_color));
		selectImage.setImageDrawable(getResources().getDrawable(R.mipmap.u150));
		selectPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Closes a panel and greys its header. It does not reset selectHeader, so a later openPanel()
	 * greys that header again, which has no visible effect.
	 */
	public void closePanel(LinearLayout header,LinearLayout panel,TextView textView,ImageView imageView) {
		textView.setTextColor(getResources().getColor(R.color.gray666));
		imageView.setImageDrawable(getResources().getDrawable(R.mipmap.u51));
		panel.setVisibility(View.GONE);
	}
	
	/**
	 * Uses the same row pattern as setSortOrders, but fills llayoutArea2 and sets area_id.
	 */
	private void setAreas(final ArrayList<SortType> sortTypes) {
		llayoutArea2.removeAllViews();
		for (int i = 0; i < sortTypes.size(); i++) {
			final int index = i;
			View view = mInflater.inflate(R.layout.list_item_shop_sort, null);
			final TextView textSort=(TextView) view.findViewById(R.id.textSort);
			textSort.setText(sortTypes.get(i).name);
			textSort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					area_id=sortTypes.get(index).id;
					textCity.setText(sortTypes.get(index).name);
					shopList=new ShopList(listview, ShopCityListActivity.this, category_id, order_type, area_id, lat, lng, selectType);
					is_area_open=false;
					closePanel(llayoutCity, llayoutArea, textCity, image2);
				}
			});
			llayoutArea2.addView(view);
		}
	}
	/**
	 * Builds the parent column in llayout1. Row 0 has its button hidden and is highlighted as the
	 * rows are built. The column then loads row 0's children with flag 0 so the intent category
	 * can be matched. get(0) cannot fail here because categoryCallback always prepends a row
	 * before calling.
	 */
	private void setCategories(final ArrayList<SortType2> sortTypes) {
		llayout1.removeAllViews();
		for (int i = 0; i < sortTypes.size(); i++) {
			final int index = i;
			View view= mInflater.inflate(R.layout.list_item_shop_sort2, null);
			final TextView textSort=(TextView) view.findViewById(R.id.textSort);
			final Button btnSelect=(Button) view.findViewById(R.id.btnSelect);
			view.findViewById(R.id.vline);
			textSort.setText(sortTypes.get(i).name);
			textSort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row 0 applies its id straight away and clears the child column. Any other
					// row only shows its children, and category_id stays unchanged until a child
					// is tapped.
					if (index==0) {
						selectCategory(textSort, btnSelect);
						llayout2.removeAllViews();
						category_id=sortTypes.get(index).id;
						textAll.setText(sortTypes.get(index).name);
						shopList=new ShopList(listview, ShopCityListActivity.this, category_id, order_type, area_id, lat, lng, selectType);
						is_category_open=false;
						closePanel(llayoutAll, llayoutSort, textAll, image1);
					}
					else{
						// The parent highlight is applied after its children are built, so tapping
						// a parent changes the highlighted parent even though no filter changes.
						setSubcategories(sortTypes.get(index).children,1);
						selectCategory(textSort, btnSelect);
					}
				}
			});
			llayout1.addView(view);
			// Highlighting during the build means the parent column always starts with row 0
			// selected, whichever category came in the intent.
			if (i==0) {
				btnSelect.setVisibility(View.GONE);
				selectCategory(textSort, btnSelect);
			}
		}
		setSubcategories(sortTypes.get(0).children,0);
	}
	/**
	 * flag is 0 only on the first load from setCategories, and 1 when a user picks a parent
	 * category.
	 */
	private void setSubcategories(final ArrayList<SortType2> sortTypes,int flag) {
		// The old children are cleared before the null check, so a parent with no children list
		// leaves the column empty rather than showing the previous parent's children.
		llayout2.removeAllViews();
		if (sortTypes==null) {
			return;
		}
		for (int i = 0; i < sortTypes.size(); i++) {
			final int index = i;
			View view= mInflater.inflate(R.layout.list_item_shop_sort, null);
			final TextView textSort=(TextView) view.findViewById(R.id.textSort);
			textSort.setText(sortTypes.get(i).name);
			textSort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a child is the only path, besides parent row 0, that changes
					// category_id from this panel. It also relabels the tab and rebuilds the list.
					selectSubcategory(textSort);
					category_id=sortTypes.get(index).id;
					textAll.setText(sortTypes.get(index).name);
					shopList=new ShopList(listview, ShopCityListActivity.this, category_id, order_type, area_id, lat, lng, selectType);
					is_category_open=false;
					closePanel(llayoutAll, llayoutSort, textAll, image1);
				}
			});
			llayout2.addView(view);
			// Default highlight on the first child. A matching intent category below replaces it,
			// since selectSubcategory keeps a single highlight.
			if (i==0) {
				selectSubcategory(textSort);
			}
			// on the initial load, highlight the category passed in with the intent
			if (flag==0&&category_id!=0&&category_id==sortTypes.get(index).id) {
				selectSubcategory(textSort);
				category_id=sortTypes.get(index).id;
				textAll.setText(sortTypes.get(index).name);
				is_category_open=false;
				closePanel(llayoutAll, llayoutSort, textAll, image1);
			}
		}
	}
	/**
	 * Keeps a single highlighted parent. The previous text turns grey and its button is unselected
	 * before the new pair is coloured and selected. On the first call there is no previous pair,
	 * so only the new one changes.
	 */
	public void selectCategory(TextView textView,Button btn) {
		if (selectCategoryText!=null) {
			selectCategoryText.setTextColor(getResources().getColor(R.color.gray666));
			selectBtn.setSelected(false);
		}
		selectCategoryText=textView;
		selectBtn=btn;
		selectCategoryText.setTextColor(getResources().getColor(R.color.btn_color));
		selectBtn.setSelected(true);
	}
	/**
	 * Keeps a single highlighted child in the same way. Because llayout2 is rebuilt on every
	 * parent tap, the remembered view may belong to a removed row, and greying it then has no
	 * visible effect.
	 */
	public void selectSubcategory(TextView textView) {
		if (selectSubcategoryText!=null) {
			selectSubcategoryText.setTextColor(getResources().getColor(R.color.gray666));
		}
		selectSubcategoryText=textView;
		selectSubcategoryText.setTextColor(getResources().getColor(R.color.btn_color));
	}
	/**
	 * Hides the list container while the empty view shows the fixed message. The two visibilities
	 * are always flipped together, so only one of them shows.
	 */
	public void showEmpty(){
		textEmpty.setText("暂无商品");
		includEmpty.setVisibility(View.VISIBLE);
		llayoutList.setVisibility(View.GONE);
	}
	/**
	 * Reverses showEmpty by hiding the empty view and showing the list container again.
	 */
	public void disshowEmpty(){
		includEmpty.setVisibility(View.GONE);
		llayoutList.setVisibility(View.VISIBLE);
	}
}

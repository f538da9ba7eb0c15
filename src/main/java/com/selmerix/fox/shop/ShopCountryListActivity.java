/*
 * Lists shop goods for one category under three sort headers: default, sales and price. ShopList
 * drives the pull-to-refresh list; each header tap either refreshes the existing ShopList or
 * creates a new one, passing category_id, order_type and selectType. Tapping the sales or price
 * header again flips between its two order codes and swaps its arrow image. ensureUi reads the
 * category from the Intent and the select type from preferences, then builds the first list.
 * showEmpty and disshowEmpty swap between the list container and the empty panel.
 */
package com.selmerix.fox.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.ShopList;
import com.selmerix.fox.widget.FLActivity;

public class ShopCountryListActivity extends FLActivity {
    LinearLayout llayoutDefault;//默认
    LinearLayout llayoutNum;//销量
    LinearLayout llayoutPrice;//价格

    ImageButton ImageBack;

    TextView textDefault;
    TextView textNum;
    TextView textPrice;
    TextView textSearch;
    TextView textEmpty;

    PullToRefreshListView listview;

    ImageView image3;//价格
    ImageView image2;//销量

    ImageView image1;
    TextView selectText;
    TextView selectSortText;
    View selectView;
    private LayoutInflater mInflater;
    ShopList shopList;

    int type = 0;
    int category_id = 0;//分类ID
    int order_type = 1;//（1.默认排序，2/3.销量排序，4/5.价格排序）
    /**
     * Holds which of the two price codes is current; it starts false, so the first price tap gives
     * 5 and the next gives 4.
     */
    boolean is_price = false;
    /**
     * Same toggle for sales: the first tap gives 3, the next gives 2.
     */
    boolean is_num = false;
    boolean is_open = false;//是否展开

    LinearLayout llayoutList;
    LinearLayout includEmpty;


    /**
     * Read once from preferences in ensureUi, then passed unchanged to every refresh.
     */
    String selectType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list_country);
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(true);
    }

    @Override
    public void linkUiVar() {
        textSearch = (TextView) findViewById(R.id.textSearch);
        ImageBack = (ImageButton) findViewById(R.id.ImageBack);

        llayoutDefault = (LinearLayout) findViewById(R.id.llayoutDefault);
        llayoutNum = (LinearLayout) findViewById(R.id.llayoutNum);
        llayoutPrice = (LinearLayout) findViewById(R.id.llayoutPrice);

        textDefault = (TextView) findViewById(R.id.textDefault);
        textNum = (TextView) findViewById(R.id.textNum);
        textPrice = (TextView) findViewById(R.id.textPrice);
        listview = (PullToRefreshListView) findViewById(R.id.listview);

        image3 = (ImageView) findViewById(R.id.image3);
        image2 = (ImageView) findViewById(R.id.image2);
        image1 = (ImageView) findViewById(R.id.image1);


        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
        textEmpty = (TextView) findViewById(R.id.textEmpty);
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
                Intent intent = new Intent(mContext, ShopSearchActivity.class);
                startActivity(intent);
            }
        });
        llayoutDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both arrow images and picks order 1, but leaves is_price and is_num as
                // they were, so the next price or sales tap continues from its last flip.
                image2.setImageDrawable(getResources().getDrawable(R.mipmap.u27));
                image3.setImageDrawable(getResources().getDrawable(R.mipmap.u27));
                order_type = 1;
                selectSort(textDefault);
                // The existing list is refreshed with the new sort; a new ShopList is built only
                // when none exists.
                if (shopList != null) {
                    shopList.refresh(category_id, order_type, selectType);
                } else {
                    shopList = new ShopList(listview, ShopCountryListActivity.this, category_id, order_type, selectType);
                }
            }
        });
        llayoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one arrow shows a direction at a time, so the sales arrow is reset whenever
                // price is chosen.
                image2.setImageDrawable(getResources().getDrawable(R.mipmap.u27));
                if (is_price) {
                    is_price = false;
                    order_type = 4;
                    image3.setImageDrawable(getResources().getDrawable(R.mipmap.u27));
                } else {
                    is_price = true;
                    order_type = 5;
                    image3.setImageDrawable(getResources().getDrawable(R.mipmap.u28));
                }
                selectSort(textPrice);
                if (shopList != null) {
                    shopList.refresh(category_id, order_type, selectType);
                } else {
                    shopList = new ShopList(listview, ShopCountryListActivity.this, category_id, order_type, selectType);
                }
            }
        });
        llayoutNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the price header, resetting the price arrow instead.
                image3.setImageDrawable(getResources().getDrawable(R.mipmap.u27));
                if (is_num) {
                    is_num = false;
                    order_type = 2;
                    image2.setImageDrawable(getResources().getDrawable(R.mipmap.u27));
                } else {
                    is_num = true;
                    order_type = 3;
                    image2.setImageDrawable(getResources().getDrawable(R.mipmap.u28));
                }
                selectSort(textNum);
                if (shopList != null) {
                    shopList.refresh(category_id, order_type, selectType);
                } else {
                    shopList = new ShopList(listview, ShopCountryListActivity.this, category_id, order_type, selectType);
                }
            }
        });
    }

    @Override
    public void ensureUi() {
        type = getIntent().getIntExtra("type", 0);
        category_id = getIntent().getIntExtra("category_id", 0);
        // Highlights the default header to match the initial order_type of 1 before the first list
        // is built.
        selectSort(textDefault);
        selectType = mApp.getPreference("local.jycs.fox.SELECTTYPE");
        shopList = new ShopList(listview, this, category_id, order_type, selectType);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //设置选择文字的颜色
    public void setSelect(TextView select) {
        if (selectText != null) {
            selectText.setTextColor(getResources().getColor(R.color.text_color2));
        }
        selectText = select;
        selectText.setTextColor(getResources().getColor(R.color.btn_color));
    }

    /**
     * Works like setSelect but for the sort headers, restoring the previous header to gray666;
     * selectSortText is null only before the first call.
     */
    public void selectSort(TextView select) {
        if (selectSortText != null) {
            selectSortText.setTextColor(getResources().getColor(R.color.gray666));
        }
        selectSortText = select;
        selectSortText.setTextColor(getResources().getColor(R.color.btn_color));
    }

    /**
     * Hides the list container and shows the empty panel with a fixed "no goods" message.
     */
    public void showEmpty() {
        textEmpty.setText("暂无商品");
        includEmpty.setVisibility(View.VISIBLE);
        llayoutList.setVisibility(View.GONE);
    }

    /**
     * Reverses showEmpty, bringing the list back and hiding the empty panel.
     */
    public void disshowEmpty() {
        includEmpty.setVisibility(View.GONE);
        llayoutList.setVisibility(View.VISIBLE);
    }
}

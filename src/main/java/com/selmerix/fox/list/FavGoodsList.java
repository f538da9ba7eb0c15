/*
 * Drives a pull-to-refresh list of the user's favourited goods. Each load calls the collect-list
 * API with the current page and a page size of ten, parses the JSON reply into FavGoodsType items,
 * and fills mDataList, which inGetView binds row by row. Tapping a row stores that good's uuid in
 * a shared field and requests its detail through a city or country call chosen by good_type. The
 * matching callback then opens the detail screen with that uuid. Page results toggle the owning
 * FavListActivity's empty view and right-hand control, and a login-related failure clears stored
 * credentials and returns to sign-in.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.type.FavGoodsType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.FavListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.util.ArrayList;

/**
 *收藏商品
 */
public class FavGoodsList extends MSPullListView {

    private final String TAG = "FavGoodsList";
    String  keyWord= null;
    boolean is_bottom = false;
    ArrayList<FavGoodsType.FavGoods> items= null;
    private MainApplication mainApp;
    int flag = 0;
    /**
     * True only until the first asyncData call, so the full-screen loading layout appears on the
     * first load but not on later pages or refreshes.
     */
    boolean refresh = true;
    /**
     * Set by the row click just before the detail request and read by the detail callbacks; a
     * second tap before the reply arrives overwrites it.
     */
    String uuid;

    public FavGoodsList(PullToRefreshListView listView, Activity activity) {
        super(listView, 2, activity);
        mainApp = ((FLActivity)activity).mApp;
        initStart();
    }

    public FavGoodsList(PullToRefreshListView listView, Activity activity,String kw) {
        super(listView, 2, activity);
        mainApp = ((FLActivity)activity).mApp;
        keyWord = kw;
        initStart();
    }


    /**
     * Assigned only by the FavListActivity constructor; the success callback uses it to toggle the
     * empty view and right-hand control.
     */
    FavListActivity activity;
    public FavGoodsList(PullToRefreshListView listView, FavListActivity activity) {
        super(listView, 2, activity);
        mainApp = activity.mApp;
        this.activity = activity;
        initStart();
    }
    public void refresh(){
        refreshStart();
    }
    /**
     * Records the flag, then restarts loading through refreshStart.
     */
    public void byflag(int flag){
        this.flag = flag;
        refreshStart();
    }

    @Override
    public void ensureUi() {
        // Set before the superclass setup runs; the same value later decides whether another page
        // may exist.
        mPerpage = 10;
        super.ensureUi();
        itemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
            }
        };
    }
    /**
     * ListView列表项点击监听器.
     */
    private View.OnClickListener itemOnClickListener;

    /**
     * 列表项View对象初始化.
     *
     * @param v        Item视图对象
     * @param position Item项下标
     */
    @Override
    public void inGetView(View v, final int position) {
        // Rows whose data is not a favourite good are left unbound, matching matchListItem, which
        // builds no item for them.
        if(!(mDataList.get(position) instanceof FavGoodsType.FavGoods))
            return;
        final  FavGoodsType.FavGoods favGoods = (FavGoodsType.FavGoods) mDataList.get(position);
    	ImageView image=(ImageView)v.findViewById(R.id.imageIcon);
    	TextView tName=(TextView)v.findViewById(R.id.textname);
    	TextView tPrice=(TextView)v.findViewById(R.id.textPrice);
        LinearLayout llayoutAll=(LinearLayout)v.findViewById(R.id.llayoutAll);
    	ImageLoaderUtil.setImage(image,favGoods.image, R.mipmap.default_image150);
    	tName.setText(favGoods.name);

        tPrice.setText("￥"+favGoods.good_price);
        llayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved in the field because the detail callbacks, not this listener, launch the
                // detail screen.
                uuid=favGoods.good_uuid;
                // Type 1 goods use the city detail call, which also sends the stored latitude and
                // longitude preferences; any other type uses the country call with the uuid alone.
                if (favGoods.good_type==1){
                    new Api(cityCallBack,mainApp).goodDetail(uuid, mainApp.getPreference("local.jycs.fox.LAT"), mainApp.getPreference("local.jycs.fox.LNG"));
        		}else {
                    new Api(countryCallBack,mainApp).goodDetail(uuid);
        		}            }
        });

    }

    /**
     * 列表项对象创建.
     *
     * @param item     列表数据
     * @param position Item项下标
     */
    @Override
    public MSListViewItem matchListItem(Object item, int position) {
        // Stays null for any other item type, so only favourite goods get the favourite-good row
        // layout.
        MSListViewItem LVItem = null;
        if (item instanceof FavGoodsType.FavGoods) {
            LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_fav_good, itemOnClickListener);
        }
        return LVItem;
    }

    /**
     * 网络请求数据.
     * 页码，每页数量
     */
    @Override
    public void asyncData() {
        if (refresh) {
            ((FLActivity) mActivity).showLoadingLayout("努力加载中...");
            refresh = false;
        }
        // With mPerpage at ten, page 2 asks for the eleventh to twentieth favourites.
        new Api(callback,mainApp).myCollectList(page,mPerpage);
    }

    CallBack callback= new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            // Reset before parsing so a malformed or empty reply leaves items null and adds
            // nothing to the list.
            items = null;
            try {
                FavGoodsType type = gson.fromJson(result, FavGoodsType.class);
                if (type!=null)
                items=type.items;
                if (items!=null)
                System.out.println(items.size());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            // Action types 1 and 2 clear both lists and fall through into case 3, so they replace
            // the data while type 3 only appends.
            switch (actionType) {
                case 1:
                case 2:
                    mLVIsList.clear();
                    mDataList.clear();
                case 3:
                    if (items!=null){
                    if (items.size()>0){
                        // The right-hand control is shown only while the list holds goods: an
                        // empty later page leaves it as it is.
                        activity.showRight();
                    }else if (page==1) {
                        activity.disshowRight();
                    }
                        // An empty first page shows the empty view; an empty later page changes
                        // nothing, leaving earlier rows visible.
                        if (items.size()==0) {
                            if (page==1){
                                activity.showEmpty();
                            }
                        }else {
                            activity.disshowEmpty();
                            mDataList.addAll(items);
                        }
                    }
                    break;
            }
            // A full page means more may follow: a reply of ten items enables further paging,
            // while nine items or a failed parse ends it.
            if (items!=null && items.size()>=mPerpage){
                setMorePage(true);
            }else {
                setMorePage(false);
            }

            // Runs after every successful reply, including an unparseable one, so the pull
            // indicator and loading layout always close.
            setFinish();
            ((FLActivity) mActivity).dismissLoadingLayout();
        }

        @Override
        public void onFailure(String err) {
            ((FLActivity) mActivity).dismissLoadingLayout();
            // A message containing the word for login is treated as an expired session: the token
            // is emptied, phone and push preferences are nulled, and sign-in opens while this
            // activity finishes.
            if (err.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mainApp.setPreference("local.jycs.fox.token", "");
                mainApp.setPreference("local.jycs.fox.phone", null);
                mainApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            } else {
                ((FLActivity) mActivity).showTipsLayout("连接失败", "请检查您的网络是否可用", "重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FLActivity) mActivity).dismissLoadingLayout();
                        ((FLActivity) mActivity).showLoadingLayout("努力加载中...");
                        // Retry reruns the request for the same page after resetting the loading
                        // layout.
                        asyncData();
                    }
                });
            }
        }
    };


    CallBack cityCallBack=new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson=new Gson();
            ShopCityViewType shopViewType=null;
            try {
                shopViewType=gson.fromJson(result,ShopCityViewType.class);
                Intent intent=new Intent();
                intent.setClass(mActivity,ShopCityViewActivity.class);
                intent.putExtra("uuid",uuid);
                // Passing the parsed object as an extra requires ShopCityViewType to be
                // Serializable or Parcelable.
                intent.putExtra("shopViewType",shopViewType);
                mActivity.startActivity(intent);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String err) {
            // The base failure handling runs before the error text is shown to the user.
            super.onFailure(err);
            showMessage(err);
        }
    };

    CallBack countryCallBack=new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson=new Gson();
            ShopCityViewType shopViewType=null;
            try {
                // Country goods are parsed with the same ShopCityViewType class as city goods;
                // only the target screen differs.
                shopViewType=gson.fromJson(result,ShopCityViewType.class);
                Intent intent=new Intent();
                intent.setClass(mActivity,ShopCountryViewActivity.class);
                intent.putExtra("uuid",uuid);
                intent.putExtra("shopViewType",shopViewType);
                mActivity.startActivity(intent);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String err) {
            super.onFailure(err);
            showMessage(err);
        }
    };



}

/*
 * Builds the account tab as a pull-to-refresh list whose content is a header row holding the
 * user's profile, earnings, recommended shops and shortcuts to other screens. asyncData starts two
 * requests: the user info, whose success then requests the recommended shop list, and the share
 * settings. shopListCallback stores the shop list and, when both it and the user info are present,
 * adds the "title" marker to the data list. matchListItem turns that marker into the header
 * layout, and inGetView binds it from userResponse, items, shareType and the select flag. The
 * callbacks and the header's click handlers share these fields, so a handler sees whatever the
 * last successful parse stored.
 */
package com.selmerix.fox.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.MainApplication;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.tab.TabMyActivity;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.type.ReShopType;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.user.AboutusActivity;
import com.selmerix.fox.user.BalanceInfoActivity;
import com.selmerix.fox.user.DescActivity;
import com.selmerix.fox.user.FavListActivity;
import com.selmerix.fox.user.JianDateActivity;
import com.selmerix.fox.user.JianListActivity;
import com.selmerix.fox.user.MsgLIstActivity;
import com.selmerix.fox.user.Share2Activity;
import com.selmerix.fox.user.ShareActivity;
import com.selmerix.fox.user.ShareListActivity;
import com.selmerix.fox.user.UserAccountActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.DataCleanManager;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The shown code only ever adds the "title" marker to mDataList, so every row this list builds is
 * the same header layout bound from the fields below.
 */
public class TabMyList extends MSPullListView {
    private final String TAG = "TabMyList";
    private View.OnClickListener itemOnClickListener;
    /**
     * Casts the Activity to FLActivity to read mApp, so any caller must pass one. This constructor
     * sets neither mInflater nor the activity field; both stay null when it is used.
     */
    public TabMyList(PullToRefreshListView lv, Activity activity) {
        super(lv, 2, activity);
        mainApp = ((FLActivity)activity).mApp;
        initStart();
    }
    /**
     * Sets the inflater, mainApp and activity before initStart runs, so all three are already in
     * place at that point.
     */
    public TabMyList(PullToRefreshListView lv, TabMyActivity activity) {
        super(lv, 2, activity);
        // The inflater comes from the activity's base context and is what setReshops uses to build
        // one row per recommended shop.
        mInflater = (LayoutInflater)mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainApp = activity.mApp;
        this.activity=activity;
        initStart();
    }

    /**
     * Parsed user info from infoCallback. It is null until the first successful parse and keeps
     * its old value when a later parse throws. The header binding and most click handlers read it
     * without a null check, which is why shopListCallback adds the title row only once it is set.
     */
    UserResponse userResponse;
    /**
     * Source of the login state, stored preferences and the context handed to every Api request.
     */
    private MainApplication mainApp;
    LayoutInflater mInflater;
    /**
     * Selected state for the message button. refresh(boolean) sets it, and each bind of the header
     * copies it onto btnMsg.
     */
    boolean select;
    String keyWord = null;
    boolean is_bottom = false;
    TabMyActivity activity;
    /**
     * Last parsed recommended shop list. An empty or unparsable answer leaves the previous list in
     * place, so a failed refresh still shows the old shops.
     */
    ArrayList<ReShopType> items = null;
    /**
     * Share settings from shareCallback. They stay null until that request succeeds, and the two
     * shop-recommend handlers do nothing for shopFlag 0 while they are null.
     */
    ShareType shareType;
    MsgType msgType;
    public void refresh() {
        refreshStart();
    }
    /**
     * Stores the flag before refreshing so that the next bind of the header shows the new
     * message-button state.
     */
    public void refresh(boolean select) {
        this.select=select;
        refreshStart();
    }

    public void ensureUi() {
        // The page size. The shop list comes whole in one answer, so shopListCallback offers no
        // further page.
        mPerpage=10;
        super.ensureUi();
        itemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer)v.getTag();
            }
        };
    }
    /**
     * True only until the first asyncData call. Only that first load shows the loading layout
     * itself, so the retry handlers show it explicitly before calling asyncData.
     */
    boolean refresh=true;
    /**
     * Handles the user info response. The shop list is requested only after the user info has been
     * parsed, so both are in place before the header row is built. If parsing throws, the second
     * request is never made, and the failure's tips offer a retry.
     */
    CallBack infoCallback = new CallBack(){
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                userResponse = gson.fromJson(response, UserResponse.class);
                // The shop list request goes out only here, after userResponse has been replaced,
                // so it always follows a successful user info parse.
                new Api( shopListCallback, mainApp).myRecommendShopList(1, 100);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // Sends the parse error through onFailure. Its text lacks 登录, so it takes the
                // retry branch and not the sign-in branch.
                onFailure("数据解析失败");
            }
        }
        @Override
        public void onFailure(String statusDescription) {
            super.onFailure(statusDescription);
            ((FLActivity)mActivity).dismissLoadingLayout();
            // A status text containing 登录 is treated as an expired session. Any other failure,
            // including the parse error above, shows the retry tips.
            if(statusDescription.contains("登录")){
                showMessage("登录状态失效，请重新登录");
                // Clears the stored token, phone and push preferences before the sign-in screen
                // opens.
                mainApp.setPreference("local.jycs.fox.token", "");
                mainApp.setPreference("local.jycs.fox.phone", null);
                mainApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            }else {
                ((FLActivity)mActivity).showTipsLayout("连接失败","请检查您的网络是否可用", "重试",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FLActivity)mActivity).dismissLoadingLayout();
                            ((FLActivity)mActivity).showLoadingLayout("努力加载中...");
                            // asyncData reissues both the info and the share request. The shop
                            // list then follows again through this callback's success path.
                            asyncData();
                        }
                    }
                );
            }

        }
    };
    /**
     * Handles the recommended shop list and then rebuilds the rows. This runs only after
     * infoCallback has stored userResponse.
     */
    CallBack shopListCallback =  new CallBack(){
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ReShopType>>(){}.getType();
            try {
                // Gson returns null for an empty response. That case, like a caught parse error,
                // keeps the previous items. The header is still rebuilt afterwards.
                ArrayList<ReShopType> reShopTypes = gson.fromJson(response, listType);
                if(reShopTypes!=null){
                 items = reShopTypes;
                }
                if(items!=null){
                    System.out.println(items.size());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        // reload and refresh clear the list, then all cases add the header item
        switch (actionType) {
            // Example: on a first load where the shop list failed to parse, items is still null.
            // With actionType 1 or 2 the lists are cleared and no title is added, so the list is
            // left empty while the loading layout is dismissed.
            case 1:
            case 2:
                mLVIsList.clear();
                mDataList.clear();
            // Case 3 appends the title without clearing what is already there. Any other
            // actionType leaves both lists as they are.
            case 3:
                if (items != null&&userResponse!=null) {
                    mDataList.add("title");
                }
                break;
        }
        // The whole shop list comes in one answer, inside the one header row: no further page follows.
        setMorePage(false);
        setFinish();
        ((FLActivity)mActivity).dismissLoadingLayout();
        }
        // Unlike infoCallback, this skips super.onFailure and has no sign-in branch. Its retry
        // starts again from asyncData, so the user info is fetched again before the shop list.
        @Override
        public void onFailure(String statusDescription) {
            ((FLActivity)mActivity).dismissLoadingLayout();
            ((FLActivity)mActivity).showTipsLayout("连接失败","请检查您的网络是否可用", "重试",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FLActivity)mActivity).dismissLoadingLayout();
                            ((FLActivity)mActivity).showLoadingLayout("努力加载中...");
                            asyncData();
                        }
                    }
            );
        }
    };
    @Override
    public void inGetView(View view,int pos) {
        // Only the title row is bound here. Every bind looks up the views again and replaces each
        // listener, so a reused header view gets handlers that read the current field values.
        if(mDataList.get(pos).equals("title")){
            Button btnLogin=(Button)view.findViewById(R.id.btnLogin);
            LinearLayout llayoutLogin=(LinearLayout)view.findViewById(R.id.llayoutLogin);
            TextView textCode=(TextView)view.findViewById(R.id.textCode);
            TextView textSall=(TextView)view.findViewById(R.id.textSall);
            TextView textBalance=(TextView)view.findViewById(R.id.textBalance);
            Button btnSetting=(Button)view.findViewById(R.id.btnSetting);
            Button btnMsg=(Button)view.findViewById(R.id.btnMsg);
            ScrollView mScrollView=(ScrollView)view.findViewById(R.id.mScrollView);
            RoundAngleImageView imageUser=(RoundAngleImageView)view.findViewById(R.id.imageUser);
            Button btnShops=(Button)view.findViewById(R.id.btnShops);
            LinearLayout llayoutEdit=(LinearLayout)view.findViewById(R.id.llayoutEdit);
            TextView textName=(TextView)view.findViewById(R.id.textName);
            LinearLayout llayoutAdd=(LinearLayout)view.findViewById(R.id.llayoutAdd);
            TextView textShopMoney=(TextView)view.findViewById(R.id.textShopMoney);
            LinearLayout includeXiang=(LinearLayout)view.findViewById(R.id.includeXiang);
            LinearLayout includeJian=(LinearLayout)view.findViewById(R.id.includeJian);
            LinearLayout llayoutXiang=(LinearLayout)view.findViewById(R.id.llayoutXiang);
            TextView textXiang=(TextView)view.findViewById(R.id.textXiang);
            TextView textDate=(TextView)view.findViewById(R.id.textDate);
            LinearLayout llayoutSall=(LinearLayout)view.findViewById(R.id.llayoutSall);
            LinearLayout llayoutShops=(LinearLayout)view.findViewById(R.id.llayoutShops);
            LinearLayout llayoutShop=(LinearLayout)view.findViewById(R.id.llayoutShop);
            LinearLayout llayoutShopAll=(LinearLayout)view.findViewById(R.id.llayoutShopAll);
            LinearLayout llayoutBalance=(LinearLayout)view.findViewById(R.id.llayoutBalance);
            LinearLayout llayoutRecommentShops=(LinearLayout)view.findViewById(R.id.llayoutRecommentShops);
            LinearLayout llayoutShare=(LinearLayout)view.findViewById(R.id.llayoutShare);
            LinearLayout llayoutFav=(LinearLayout)view.findViewById(R.id.llayoutFav);
            LinearLayout llayoutClear=(LinearLayout)view.findViewById(R.id.llayoutClear);
            LinearLayout llayoutAbout=(LinearLayout)view.findViewById(R.id.llayoutAbout);
            LinearLayout llayoutTel=(LinearLayout)view.findViewById(R.id.llayoutTel);
            TextView textClear=(TextView)view.findViewById(R.id.textClear);
            TextView textJian=(TextView)view.findViewById(R.id.textJian);
            LinearLayout llayoutMyJian=(LinearLayout)view.findViewById(R.id.llayoutMyJian);
            LinearLayout llayoutJian=(LinearLayout)view.findViewById(R.id.llayoutJian);
            LinearLayout llayoutXiangJian=(LinearLayout)view.findViewById(R.id.llayoutXiangJian);
            TextView textXiangJian=(TextView)view.findViewById(R.id.textXiangJian);
            LinearLayout llayoutShare2Jian=(LinearLayout)view.findViewById(R.id.llayoutShare2Jian);
            LinearLayout llayoutShareJian=(LinearLayout)view.findViewById(R.id.llayoutShareJian);
            LinearLayout llayoutFavJian=(LinearLayout)view.findViewById(R.id.llayoutFavJian);
            LinearLayout llayoutClearJian=(LinearLayout)view.findViewById(R.id.llayoutClearJian);
            LinearLayout llayoutAboutJian=(LinearLayout)view.findViewById(R.id.llayoutAboutJian);
            LinearLayout llayoutTelJian=(LinearLayout)view.findViewById(R.id.llayoutTelJian);
            TextView textClearJian=(TextView)view.findViewById(R.id.textClearJian);
            LinearLayout llayoutToShops=(LinearLayout)view.findViewById(R.id.llayoutToShops);
            TextView textTel=(TextView)view.findViewById(R.id.textTel);
            // The service number is whatever text the layout puts in textTel. servicetel stays ""
            // until the header has been bound once, and both phone shortcuts dial it.
            servicetel=textTel.getText().toString().trim();
            // Reapplies the flag from refresh(boolean). Tapping the button later clears the
            // selection on the view only, not the field.
            btnMsg.setSelected(select);
            textCode.setText("享福码:"+userResponse.account);
            if(!TextUtils.isEmpty(userResponse.nick)){
                textName.setText(userResponse.nick);
            }else {
                // An empty or null nick writes a single space, so a reused view never keeps an
                // earlier name.
                textName.setText(" ");
            }
            textBalance.setText(userResponse.currency);
            if(!TextUtils.isEmpty(userResponse.image)){
                // Density is read before the async load so the callback can scale the corner
                // radius to screen pixels.
                final float density=((FLActivity)mActivity).getMetricsDensity();
                AsyncImageUtils.loadUrlDrawable(mContext, userResponse.image, new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView arg0, Bitmap bm, String arg2, boolean arg3) {
                        if (bm != null) {
                            // The radii are 40 density-independent pixels; at a density of 3.0
                            // that is 120 px. They and the bitmap are applied only when a bitmap
                            // arrives, so a failed load leaves the image as it was.
                            imageUser.setxRadius(40*density);
                            imageUser.setyRadius(40*density);
                            imageUser.setImageBitmap(bm);
                        }
                    }
                });
            }else {
                imageUser.setImageResource(R.mipmap.default_image120);
            }
            // Type 1 shows the includeXiang block. Any other type shows includeJian and fills the
            // expiry date, the referral totals and the shop rows, which type 1 leaves untouched.
            if(userResponse.type==1){
                textSall.setText(userResponse.share_total_money);
                includeXiang.setVisibility(View.VISIBLE);
                includeJian.setVisibility(View.GONE);
            }else {
                textSall.setText(userResponse.share_total_money);
                includeXiang.setVisibility(View.GONE);
                includeJian.setVisibility(View.VISIBLE);
                if(userResponse.authInfo!=null&&userResponse.authInfo.end_time!=null){
                    // Keeps the text before the first space of end_time and adds 到期. For example,
                    // a value made of a day part, a space and a time part shows only the day part.
                    // The date is left as it was when auth info or end_time is missing.
                    textDate.setText(userResponse.authInfo.end_time.split(" ")[0]+"到期");
                }
                // Sums the three referral levels. Example: r_num 2, rr_num 1, rrr_num 0 give 3,
                // and money "1.5", "2" and "0" give 3.5. The text becomes "3 人/ ¥ " followed by
                // formateRate("3.5").
                int num=userResponse.r_num+userResponse.rr_num+userResponse.rrr_num;
                double money=MsStringUtils.str2double(userResponse.r_money)+MsStringUtils.str2double(userResponse.rr_money)+MsStringUtils.str2double(userResponse.rrr_money);
                textJian.setText(num+" 人/ ¥ "+Validate.formateRate(money+""));
                textShopMoney.setText("返佣总额 ￥"+userResponse.shop_money);
                // A null or empty shop list clears the container, so shops from an earlier bind do
                // not linger.
                if(items!=null&&items.size()>0) {
                    setReshops(items,llayoutShopAll);
                }else {
                    llayoutShopAll.removeAllViews();
                }
            }

            // Both share labels get the same text, because either include block may be the visible
            // one.
            textXiang.setText(userResponse.share_total_num + " 件/ ¥ " + userResponse.share_money);
            textXiangJian.setText(userResponse.share_total_num + " 件/ ¥ " + userResponse.share_money);
            llayoutAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AboutusActivity.class);
                    mActivity.startActivity(intent);
                }
            });

            llayoutAboutJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AboutusActivity.class);
                    mActivity.startActivity(intent);
                }
            });

            llayoutFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, FavListActivity.class);
                    mActivity.startActivity(intent);
                }
            });

            llayoutFavJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, FavListActivity.class);
                    mActivity.startActivity(intent);
                }
            });

            // Both clear shortcuts do the same work. They empty the image loader cache and the app
            // cache, then request a collection.
            llayoutClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageLoaderUtil.clreaCache();
                    DataCleanManager.clearAllCache(mContext);
                    System.gc();
                    // Both cache labels are set to "0k" directly after clearing; nothing measures
                    // the size again here.
                    textClear.setText("0k");
                    textClearJian.setText("0k");
                }
            });
            llayoutClearJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageLoaderUtil.clreaCache();
                    DataCleanManager.clearAllCache(mContext);
                    System.gc();
                    textClear.setText("0k");
                    textClearJian.setText("0k");
                }
            });
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like most shortcuts in this header, it shows a login prompt instead of
                    // opening when mainApp reports no login.
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, UserAccountActivity.class);
                        // Hands the whole parsed user info to the account screen, so that screen
                        // starts from the data last shown here.
                        intent.putExtra("userResponse",userResponse);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserSigninActivity.class);
                    // Opens sign-in with type 1 and no login check, unlike the guarded shortcuts.
                    intent.putExtra("type", 1);
                    TabMyList.this.mActivity.startActivity(intent);
                }
            });
            btnMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        // Clears the unread mark on this view and broadcasts the MSG_LOOK action
                        // locally before opening the message list.
                        btnMsg.setSelected(false);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("jycs.fox.city.MSG_LOOK"));
                        Intent intent = new Intent();
                        intent.setClass(mContext, MsgLIstActivity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }

                }
            });
            llayoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, DescActivity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });

            // Both phone shortcuts pass the number read from textTel during this bind to
            // FLActivity.call with a confirmation prompt.
            llayoutTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FLActivity)mActivity).call(servicetel, "是否拨打客服电话：");
                }
            });

            llayoutTelJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FLActivity)mActivity).call(servicetel, "是否拨打客服电话：");
                }
            });

            // llayoutShare2Jian opens ShareActivity, the same screen as llayoutShare, while
            // llayoutShareJian opens Share2Activity.
            llayoutShare2Jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ShareActivity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });
            llayoutShareJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, Share2Activity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });
            llayoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ShareActivity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });
            llayoutBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        Intent intent = new Intent(mContext, BalanceInfoActivity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });
            llayoutXiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                       // Both the Xiang and XiangJian blocks open the same share list screen.
                       Intent intent=new Intent(mContext, ShareListActivity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });

            llayoutXiangJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        Intent intent=new Intent(mContext, ShareListActivity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });
            llayoutJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        // Opens the referral list behind the totals shown in textJian.
                        Intent intent=new Intent(mContext, JianListActivity.class);
                        TabMyList.this.mActivity.startActivity(intent);
                    }
                }
            });
            llayoutShops.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        // Each tap flips is_shop and sets the shop panel's visibility and the
                        // button's selected state together. The flag is a field, so it outlives a
                        // rebind of the header view.
                        if (is_shop) {
                            is_shop = false;
                                 llayoutShop.setVisibility(View.GONE);
                            btnShops.setSelected(false);
                        } else {
                            is_shop = true;
                            btnShops.setSelected(true);
                            llayoutShop.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            llayoutRecommentShops.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        // shopFlag 0 broadcasts a share request built from
                        // shareType.shop_recommend and the stored user id, once the share settings
                        // have come. Flag 1 reports that the review is pending, and flag 2 reports
                        // success. Any other value does nothing.
                        if (userResponse.shopFlag == 0 && shareType != null) {
                            String url = shareType.shop_recommend + "?r_uuid=" + mainApp.getPreference("local.jycs.fox.USERID");
                            Intent intent = new Intent();
                            intent.setAction("jycs.fox.city.Share");
                            intent.putExtra("url", url);
                            intent.putExtra("shareType", shareType);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        } else if (userResponse.shopFlag == 1) {
                            showMessage("商家信息审核中");
                        } else if (userResponse.shopFlag == 2) {
                            showMessage("已成功推荐商家");
                        }
                    }
                }
            });

            llayoutMyJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        // needAuthPrice of 0 means no renewal is offered. Any other value, or no
                        // auth info, opens the renewal screen with the nick and the account.
                        if(userResponse.authInfo!=null&&userResponse.authInfo.needAuthPrice==0){
                            showMessage("到期时间还早，可以继续使用");
                        }else {
                            Intent intent=new Intent();
                            intent.setClass(mContext, JianDateActivity.class);
                            intent.putExtra("name", userResponse.nick);
                            intent.putExtra("tel", userResponse.account);
                            TabMyList.this.mActivity.startActivity(intent);
                        }
                    }
                }
            });

            llayoutToShops.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mainApp.isLogged()){
                        showMessage("请先登录");
                    }else {
                        // The shopFlag checks match the recommend handler, but flag 0 opens the
                        // same recommend URL in an outside app instead of broadcasting it. Flag 2
                        // shows a different message.
                        if (userResponse.shopFlag == 0 && shareType != null) {
                            String url = shareType.shop_recommend + "?r_uuid=" + mainApp.getPreference("local.jycs.fox.USERID");
                            Uri content_url = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                            try {
                                TabMyList.this.mActivity.startActivity(intent);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else if (userResponse.shopFlag == 1) {
                            showMessage("商家信息审核中");
                        } else if (userResponse.shopFlag == 2) {
                            showMessage("已成为商家");
                        }
                    }
                }
            });
            mScrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Filled from the layout on each header bind and read by both phone handlers.
     */
    String servicetel="";
    @Override
    public MSListViewItem matchListItem(Object obj, int pos) {
        MSListViewItem LVItem = null;
        if(obj.equals("title")) {
            LVItem = new MSListViewItem(pos, mActivity, R.layout.layout_tab_my, itemOnClickListener);
        }
        return LVItem;
    }
    /**
     * Whether the recommended shop panel is open. It starts false and only the llayoutShops
     * handler changes it.
     */
    boolean is_shop=false;

    /**
     * Rebuilds the shop container from scratch: it removes all children, then inflates one row per
     * shop with its name, sales money and money, in list order.
     */
    private void setReshops(ArrayList<ReShopType> reShopTypes, LinearLayout llayoutShopAll) {
        llayoutShopAll.removeAllViews();
        for(int i=0;i<reShopTypes.size();i++){
            // Inflating with a null parent means the row's root layout attributes are not applied;
            // addView gives it default layout params.
            View item = mInflater.inflate(R.layout.list_item_my_shop, null);
            TextView textShopName=(TextView)item.findViewById(R.id.textShopName);
            TextView textShopMoney=(TextView)item.findViewById(R.id.textShopMoney);
            TextView textShopRebate=(TextView)item.findViewById(R.id.textShopRebate);
            textShopName.setText(reShopTypes.get(i).shop_name);
            textShopMoney.setText(reShopTypes.get(i).sales_money);
            textShopRebate.setText(reShopTypes.get(i).money);
            llayoutShopAll.addView(item);
        }

    }
    /**
     * Stores the share settings that the shop-recommend handlers read. A parse error keeps the
     * previous value, and a failure only reaches the base handler.
     */
    CallBack shareCallback =  new CallBack(){
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                shareType = gson.fromJson(response, ShareType.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String statusDescription) {
            super.onFailure(statusDescription);
        }
    };

    /**
     * Parses the message info into msgType. A parse error keeps the previous value, and a failure
     * only reaches the base handler.
     */
    CallBack msgCallback =  new CallBack(){
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                msgType = gson.fromJson(response, MsgType.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String statusDescription) {
            super.onFailure(statusDescription);
        }
    };

    @Override
    public void asyncData() {
        // Only the first call shows the loading layout and clears the flag. Later pull refreshes
        // load without the overlay.
        if(refresh) {
            ((FLActivity) mActivity).showLoadingLayout("努力加载中...");
            refresh=false;
        }
            // These two requests run independently. info() feeds the header through infoCallback,
            // and share() fills shareType through shareCallback, in no guaranteed order.
            new Api(infoCallback, mainApp).info();
            new Api(shareCallback, mainApp).share();
    }
}

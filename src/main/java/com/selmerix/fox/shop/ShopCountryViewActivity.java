/*
 * Shows one product's detail screen and turns the user's choices into cart and order requests. The
 * detail object comes from the launching intent or from goodDetail, and setShop then fills every
 * view from it. When the product has specs, setStandard builds rows of option views and
 * selectBtnByIndex writes the joined choice into textSpec and textSpecid. The buy buttons read
 * those views back and make sure an address is known, first through getDefaultAddress and then, if
 * none exists, through the address list and the ADDRESS_SELECT broadcast. Then checkGoodOrder
 * opens the order form. Share info is fetched separately and must arrive before the share panel
 * opens.
 */
package com.selmerix.fox.shop;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.MainActivity;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.AddressType;
import com.selmerix.fox.type.CheckOrderType2;
import com.selmerix.fox.type.HomeBanner;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.AddressListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.utils.SystemUtils;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.BannerLayout;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商品的详情页面
 */
public class ShopCountryViewActivity extends FLActivity {

    RelativeLayout includeSpec;//规格
    /**
     * These views hold the joined names and ids of the current spec choice, and are the lasting
     * record of it; the buy and cart handlers read them back.
     */
    TextView textSpecid, textSpec;//已选规格  id
    TextView textMoney;//赚

    ScrollView mScrollView;
    BannerLayout bannerHome;//广告轮播
    /**
     * Rebuilt from picsArr on each setShop call, then handed to the banner.
     */
    ArrayList<HomeBanner> bannerItems = new ArrayList<HomeBanner>();
    TextView textPrice, textName, textSell, textDesc, textDesc2;
    LinearLayout llayoutBtns;
    Button btnFav;//收藏
    TextView textShareNum;//分享人数
    ImageView ImageShare;//分享
    Button btnSub;//立即购买
    TextView textSpecSelect, textSpecSelect2;//选择标准 ,弹层
    TextView textPrice2, textNow2, textName2;//价格
    ImageView imageGood;//大图片
    LinearLayout llayoutS;//标准
    LinearLayout llayoutStandard;//规格列表
    /**
     * textNumber holds the quantity as text and is parsed with str2int on each tap; the plus and
     * minus handlers keep it at 1 or more.
     */
    TextView textCut, textPlus, textNumber;//数量减加
    Button btnAdd2, btnSure2; //加入购物车 立即购买
    LinearLayout llayoutShopHome;
    TextView textShopName;
    TextView textShopName2;
    //购物车操作
    RelativeLayout includeCart;
    ImageView imageClose;//关闭规格弹层
    Button btnCancel, btnAddcart, btngoCart;//取消,加入购物车,去购物车
    //图片web
    LinearLayout llayoutImges;
    WebView webview;

    /**
     * Both are set in onCreate before ensureUi runs, because setStandard inflates rows with
     * mInflater and sizes them from dm.
     */
    LayoutInflater mInflater;
    DisplayMetrics dm;
    /**
     * Taken from the intent and reused for every goodDetail reload: first load, retry, sign-in and
     * order update.
     */
    String uuid;

    /**
     * These are working buffers. selectBtnByIndex joins the selection into them from "" and
     * clears them again; the buy and cart paths fill them from textSpec/textSpecid for their
     * requests, and the ADDRESS_SELECT receiver reuses what the last buy attempt read.
     */
    String spec_sub = "";
    String spec_detail = "";
    /**
     * The quantity string read at the last buy or cart attempt; none of the callbacks reset it, so
     * the ADDRESS_SELECT receiver can reuse it.
     */
    String num;
    /**
     * Set from the intent extra or from goodDetail; the click handlers and the receiver read its
     * uuid, so they assume it has been set.
     */
    ShopCityViewType shopViewType;
    /**
     * Stays null until shareCallBack parses a response; the share panel refuses to open while it
     * is null.
     */
    ShareType shareType;
    /**
     * Null until a default or picked address arrives; once it has an id, the buy buttons call
     * checkGoodOrder directly and skip the address lookup.
     */
    AddressType addressType;
    TextView textFree;
    View view;
    TextView textAddress, textDistance;//地址,距离
    /**
     * The specArr row whose ids string equals the joined selection; it supplies the shown price
     * and the stock limit for the plus button.
     */
    ShopCityViewType.SpecPrice selectSpec;

    /**
     * A one-slot array, so the image load callback in setShop can fill it later; it stays null for
     * goods without a usable first picture.
     */
    Bitmap bitmap[];
    ImageView imageTel;
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver broadcastReceiver;

    //规格弹层
    Map<Integer, ArrayList<Button>> maps = new LinkedHashMap<Integer, ArrayList<Button>>();
    /**
     * Maps each spec group index to its chosen option; because it is a LinkedHashMap, the order of
     * its keys follows setStandard's first pass, so the joined ids come out in group order.
     */
    Map<Integer, ShopCityViewType.Spec> result = new LinkedHashMap<Integer, ShopCityViewType.Spec>();

    /**
     * Holds the option views per spec group, keyed by the same group index as result. setStandard
     * fills it and selectBtnByIndex reads it to switch selection state.
     */
    Map<Integer, ArrayList<TextView>> optionViews = new LinkedHashMap<Integer, ArrayList<TextView>>();

    //分享
    LinearLayout llayoutWeixin, llayoutFriend, llayoutQQ, llayoutQzone, llayoutCopy, llayoutCode, llayoutSina, llayoutMsg;
    Button btnShareCancal;
    LinearLayout includeShare;//分享区域
    RoundAngleImageView imageGone;
    /**
     * Set when the share panel opens, so that onResume can close it with an animation after the
     * user returns from a share target.
     */
    boolean is_open = false;//是否打开分享

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: linkUiVar must run before bindListener and ensureUi because both use
        // the views, and dm must be filled before ensureUi can reach setStandard through setShop.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_view_country);
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(false);
        //广播注册
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //地址选择查询
                if (intent.getAction().equals("jycs.fox.city.ADDRESS_SELECT")) {
                    // This is the address picked on the address list. The order check runs again
                    // with the quantity and spec values read at the last buy attempt. Only a
                    // screen without an address sent the user there; a pick made from the order
                    // form it opened is that form's own.
                    if (addressType == null || addressType.id == null) {
                        addressType = (AddressType) intent.getSerializableExtra("addressType");
                        new Api(checkCallBack, mApp).checkGoodOrder(shopViewType.uuid, spec_sub, num, spec_detail, addressType.id);
                    }
                } else if (intent.getAction().equals("jycs.fox.city.USERSIGNIN") ||
                        intent.getAction().equals("jycs.fox.city.ORDER_UPDATE")) {
                    // Reloads the detail after a sign-in or an order change, so fields such as
                    // is_collect and the stock reflect the new state.
                    new Api(detailCallBack, mApp).goodDetail(uuid);
                } else if (intent.getAction().equals("jycs.fox.city.SHARE_SUCCESS")) {
                    // The callback is null, so the result of this count update is ignored here.
                    new Api(null, mApp).addShareNum(shopViewType.uuid);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("jycs.fox.city.ADDRESS_SELECT");
        filter.addAction("jycs.fox.city.USERSIGNIN");
        filter.addAction("jycs.fox.city.ORDER_UPDATE");
        filter.addAction("jycs.fox.city.SHARE_SUCCESS");
        broadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, so a destroyed screen no longer
        // reacts to these actions.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    ImageButton btnBack;

    @Override
    public void linkUiVar() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);//
        textSpecid = (TextView) findViewById(R.id.textSpecid);
        textSpec = (TextView) findViewById(R.id.textSpec);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);//
        bannerHome = (BannerLayout) findViewById(R.id.bannerHome);//
        textMoney = (TextView) findViewById(R.id.textMoney);//
        textPrice = (TextView) findViewById(R.id.textPrice);//
        textName = (TextView) findViewById(R.id.textName);//
        llayoutBtns = (LinearLayout) findViewById(R.id.llayoutBtns);//
        btnSub = (Button) findViewById(R.id.btnSub);//
        btnFav = (Button) findViewById(R.id.btnFav);//
        textSell = (TextView) findViewById(R.id.textSell);//
        textDesc = (TextView) findViewById(R.id.textDesc);//
        textDesc2 = (TextView) findViewById(R.id.textDesc2);//
        textShareNum = (TextView) findViewById(R.id.textShareNum);//
        textSpecSelect = (TextView) findViewById(R.id.textSpecSelect);
        textSpecSelect2 = (TextView) findViewById(R.id.textSpecSelect2);//选择标准
        textShopName2 = (TextView) findViewById(R.id.textShopName2);//
        textDistance = (TextView) findViewById(R.id.textDistance);//
        textAddress = (TextView) findViewById(R.id.textAddress);//
        includeCart = (RelativeLayout) findViewById(R.id.includeCart);//
        includeSpec = (RelativeLayout) findViewById(R.id.includeSpec);//
        imageTel = (ImageView) findViewById(R.id.imageTel);//
        llayoutShopHome = (LinearLayout) findViewById(R.id.llayoutShopHome);//
        textShopName = (TextView) findViewById(R.id.textShopName);//
        textFree = (TextView) findViewById(R.id.textFree);
        textPrice2 = (TextView) findViewById(R.id.textPrice2);//
        webview = (WebView) findViewById(R.id.webview);//
        imageGood = (ImageView) findViewById(R.id.imageGood);//
        textName2 = (TextView) findViewById(R.id.textName2);//
        textNow2 = (TextView) findViewById(R.id.textNow2);//
        llayoutS = (LinearLayout) findViewById(R.id.llayoutS);//
        llayoutStandard = (LinearLayout) findViewById(R.id.llayoutStandard);//
        textCut = (TextView) findViewById(R.id.textCut);//
        textPlus = (TextView) findViewById(R.id.textPlus);//
        textNumber = (TextView) findViewById(R.id.textNumber);//
        btnAdd2 = (Button) findViewById(R.id.btnAdd2);//
        btnSure2 = (Button) findViewById(R.id.btnSure2);//
        imageClose = (ImageView) findViewById(R.id.imageClose);//
        btnCancel = (Button) findViewById(R.id.btnCancel);//
        btnAddcart = (Button) findViewById(R.id.btnAddcart);//
        btngoCart = (Button) findViewById(R.id.btngoCart);//
        llayoutImges = (LinearLayout) findViewById(R.id.llayoutImges);//

        imageGone = (RoundAngleImageView) findViewById(R.id.imageGone);//
        ImageShare = (ImageView) findViewById(R.id.ImageShare);//
        includeShare = (LinearLayout) findViewById(R.id.includeShare);//

        llayoutWeixin = (LinearLayout) findViewById(R.id.llayoutWeixin);//
        llayoutFriend = (LinearLayout) findViewById(R.id.llayoutFriend);//
        llayoutQQ = (LinearLayout) findViewById(R.id.llayoutQQ);//
        llayoutQzone = (LinearLayout) findViewById(R.id.llayoutQzone);//
        llayoutCopy = (LinearLayout) findViewById(R.id.llayoutCopy);//
        llayoutCode = (LinearLayout) findViewById(R.id.llayoutCode);//
        llayoutSina = (LinearLayout) findViewById(R.id.llayoutSina);//
        llayoutMsg = (LinearLayout) findViewById(R.id.llayoutMsg);//
        btnShareCancal = (Button) findViewById(R.id.btnShareCancal);//

        view = findViewById(R.id.view);
    }

    //分享好友
    public void share(String platformToShare) {
        if (mApp.isLogged()) {
            // The shared link carries the product uuid and the stored user id as r_uuid; the QR
            // and copy actions build the same string.
            String url = shareType.mall_good + "?good_uuid=" + shopViewType.uuid + "&r_uuid=" + mApp.getPreference("local.jycs.fox.USERID");
            // When is_buy is 0, the first picture URL is shared. Otherwise the merged bitmap is
            // used if its load has already finished (none is made for a blank first picture),
            // falling back to the URL. Goods without pictures share none.
            String image = shopViewType.picsArr != null && shopViewType.picsArr.size() > 0 ? shopViewType.picsArr.get(0) : null;
            if (shopViewType.is_buy == 0) {
                showShare(mContext, platformToShare, true, shopViewType.name, url, shopViewType.sub_name, image);
            } else {
                if (bitmap != null && bitmap[0] != null) {
                    LogUtils.e("bitmap");
                    showShare(mContext, platformToShare, true, shopViewType.name, url, shopViewType.sub_name, bitmap[0]);
                    // The merged bitmap is placed in imageGone, which is then kept hidden.
                    imageGone.setImageBitmap(bitmap[0]);
                    imageGone.setVisibility(View.GONE);
                } else {
                    showShare(mContext, platformToShare, true, shopViewType.name, url, shopViewType.sub_name, image);
                }
            }
        } else {
            // When no one is logged in, the sign-in screen opens instead; the cart, buy, favorite
            // and cart-visit actions follow the same pattern.
            Intent intent = new Intent(mContext, UserSigninActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    @Override
    public void bindListener() {
        //分享
        btnShareCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_open = false;
                includeShare.setVisibility(View.GONE);
            }
        });

        //分享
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
            }
        });
        llayoutCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR image encodes the same link that share() sends, and it is saved to the
                // gallery rather than shown on screen.
                String url = shareType.mall_good + "?good_uuid=" + shopViewType.uuid + "&r_uuid=" + mApp.getPreference("local.jycs.fox.USERID");
                //保存
                Validate.saveImageToGallery(mContext, Validate.createQRImage(url));
                showMessage("二维码已保存到相册");
                includeShare.setVisibility(View.GONE);
            }
        });

        llayoutCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //得到剪贴板管理器
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                String url = shareType.mall_good + "?good_uuid=" + shopViewType.uuid + "&r_uuid=" + mApp.getPreference("local.jycs.fox.USERID");
                cm.setText(url);
                showMessage("已复制链接");
                includeShare.setVisibility(View.GONE);
            }
        });
        // Every action of the panel builds its link from shareType, so the panel opens only once
        // the share info has arrived.
        ImageShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shareType == null) {
                    showMessage("暂无分享信息");
                    return;
                }
                is_open = true;
                includeShare.setVisibility(View.VISIBLE);
            }
        });
        // An empty listener makes the panel clickable, so taps on its blank area are consumed and
        // do not reach the views underneath.
        includeShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //规格隐藏
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                includeSpec.setVisibility(View.GONE);
            }
        });
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                includeSpec.setVisibility(View.GONE);
            }
        });
        // This listener consumes taps inside the spec panel so that they do not fall through to
        // the views below.
        includeSpec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //选择规格
        textSpecSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                includeSpec.setVisibility(View.VISIBLE);
            }
        });
        //规格
        textSpecSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                includeSpec.setVisibility(View.VISIBLE);
            }
        });
        //购物车区域
        includeCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        //加入购物车
        btnAddcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mApp.isLogged()) {
                    includeSpec.setVisibility(View.VISIBLE);
                } else {

                    Intent intent = new Intent(mContext, UserSigninActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });
        //立即购买
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mApp.isLogged()) {
                    {
                        // The selection is read back from textNumber, textSpec and textSpecid,
                        // which selectBtnByIndex keeps current.
                        num = textNumber.getText().toString().trim();
                        spec_detail = textSpec.getText().toString();
                        spec_sub = textSpecid.getText().toString();
                        //判断是否是选择
                        if (addressType == null || addressType.id == null) {
                            //查询默认地址
                            new Api(addressCallBack, mApp).getDefaultAddress();
                        } else {
                            new Api(checkCallBack, mApp).checkGoodOrder(shopViewType.uuid, spec_sub, num, spec_detail, addressType.id);
                        }
                    }
                } else {
                    Intent intent = new Intent(mContext, UserSigninActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });

        //收藏
        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.isLogged()) {
                    // The selected state mirrors whether the product is collected: the call passes
                    // 2 when selected and 1 otherwise, and the callbacks flip the state on
                    // success.
                    if (btnFav.isSelected()) {
                        new Api(callbackUnfav, mApp).collectAction(shopViewType.uuid, 2);
                    } else {
                        new Api(callbackFav, mApp).collectAction(shopViewType.uuid, 1);
                    }
                    // The button stays disabled until callbackFav or callbackUnfav answers, so a
                    // second tap cannot send a second request.
                    btnFav.setEnabled(false);
                } else {
                    Intent intent = new Intent(mContext, UserSigninActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });

        textCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "3" becomes "2", while "1" stays as it is and shows the minimum
                // message, so the quantity never drops below 1.
                int n = MsStringUtils.str2int(textNumber.getText().toString());
                if (n == 1) {
                    showMessage("购买数量至少为1");
                } else {
                    textNumber.setText(n - 1 + "");
                }
            }
        });
        textPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = MsStringUtils.str2int(textNumber.getText().toString());
                // The limit applies only once a price row has been matched; for example, with
                // stock 5 and a quantity of 5, the tap is refused. Goods without specs never set
                // selectSpec, so they have no upper limit here.
                if (selectSpec != null && n >= selectSpec.stock) {
                    showMessage("超出商品库存");
                } else {
                    textNumber.setText(n + 1 + "");
                }
            }
        });
        btnAdd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mApp.isLogged()) {
                    // Reads the selection the same way the buy path does, then disables the button
                    // until callBackcart answers.
                    num = textNumber.getText().toString().trim();
                    spec_detail = textSpec.getText().toString();
                    spec_sub = textSpecid.getText().toString();
                    btnAdd2.setEnabled(false);
                    new Api(callBackcart, mApp).insertCart(shopViewType.uuid, num, spec_sub, spec_detail);
                } else {
                    Intent intent = new Intent(mContext, UserSigninActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }

            }
        });
        // Runs the same steps as btnSub, but from inside the spec panel.
        btnSure2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mApp.isLogged()) {
                    {
                        num = textNumber.getText().toString().trim();
                        spec_detail = textSpec.getText().toString();
                        spec_sub = textSpecid.getText().toString();
                        //判断是否是选择
                        if (addressType == null || addressType.id == null) {
                            //查询默认地址
                            new Api(addressCallBack, mApp).getDefaultAddress();
                        } else {
                            new Api(checkCallBack, mApp).checkGoodOrder(shopViewType.uuid, spec_sub, num, spec_detail, addressType.id);
                        }
                    }
                } else {
                    Intent intent = new Intent(mContext, UserSigninActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });
        llayoutShopHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only values containing "http" are opened; the try catches the case where no
                // activity can handle the view intent.
                if (shopViewType.shop_url != null && shopViewType.shop_url.contains("http")) {
                    Uri content_url = Uri.parse(shopViewType.shop_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                    try {
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes both the spec panel and the cart confirmation panel that callBackcart
                // shows.
                includeSpec.setVisibility(View.GONE);
                includeCart.setVisibility(View.GONE);

            }
        });
        //访问购物车
        btngoCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mApp.isLogged()) {
                    // CART_GO is sent before MainActivity starts, and this screen then finishes so
                    // it is not left on the back stack.
                    sendBroadcast("jycs.fox.city.CART_GO");
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(mContext, UserSigninActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void ensureUi() {
        //数据获取$uuid
        uuid = getIntent().getStringExtra("uuid");
        shopViewType = (ShopCityViewType) getIntent().getSerializableExtra("shopViewType");
        //显示加载
        showLoadingLayout("努力加载中...");
        // The content and the buttons stay hidden behind the loading layout until a detail object
        // has been applied.
        mScrollView.setVisibility(View.GONE);
        llayoutBtns.setVisibility(View.GONE);
        if (shopViewType != null) {
            setShop(shopViewType);
            mScrollView.setVisibility(View.VISIBLE);
            llayoutBtns.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
        } else {
            new Api(detailCallBack, mApp).goodDetail(uuid);
        }
        //分享查询
        new Api(shareCallBack, mApp).share();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the flag before hiding the panel, so the animation runs once per opening.
        if (is_open) {
            is_open = false;
            SystemUtils.hiddenScrollAnim(includeShare);
        }
    }

    /**
     * 分享信息
     */
    CallBack shareCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // If parsing fails, shareType keeps its previous value, and while that is null the
                // panel stays closed.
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
    /**
     * 地址
     */
    CallBack addressCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // A response without an id sends the user to the address list with flag 1. The
                // ADDRESS_SELECT receiver then resumes the order check with the picked address.
                addressType = gson.fromJson(response, AddressType.class);
                if (addressType == null || addressType.id == null) {
                    btnSure2.setEnabled(true);
                    showMessage("请先选择收货地址");
                    Intent intent = new Intent(mContext, AddressListActivity.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                } else {
                    //按默认地址查询订单
                    new Api(checkCallBack, mApp).checkGoodOrder(shopViewType.uuid, spec_sub, num, spec_detail, addressType.id);
                }
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
            // Whatever the outcome, the content is shown again and the loading layout is
            // dismissed.
            mScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
            btnSure2.setEnabled(true);
        }
    };
    /**
     * 查询
     */
    CallBack checkCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                CheckOrderType2 checkOrderType2 = gson.fromJson(response, CheckOrderType2.class);
                // The order form opens only when the response has goodInfo; in every success case
                // the panel closes and the buffers are cleared, while textSpec and textSpecid keep
                // the selection for the next attempt.
                if (checkOrderType2 != null && checkOrderType2.goodInfo != null) {
                    Intent intent = new Intent(mContext, ShopCountrySubActivity.class);
                    intent.putExtra("checkOrderType2", checkOrderType2);
                    intent.putExtra("uuid", shopViewType.uuid);
                    intent.putExtra("addressType", addressType);
                    startActivity(intent);
                }
                btnSure2.setEnabled(true);
                includeSpec.setVisibility(View.GONE);
                spec_sub = "";
                spec_detail = "";
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
            btnSure2.setEnabled(true);
            // On failure the buffers are cleared as well, so the next attempt reads the selection
            // from the views again.
            spec_sub = "";
            spec_detail = "";
        }
    };
    //数据处理
    CallBack detailCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // setShop runs only for a non-null result, but the content is revealed in any case
                // once the response is handled.
                shopViewType = gson.fromJson(response, ShopCityViewType.class);
                if (shopViewType != null) {
                    setShop(shopViewType);
                }
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
            mScrollView.setVisibility(View.VISIBLE);
            llayoutBtns.setVisibility(View.VISIBLE);
            dismissLoadingLayout();

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // The retry button shows the loading layout again and repeats goodDetail with the same
            // uuid.
            showTipsLayout("连接失败", message, "重试", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissLoadingLayout();
                    showLoadingLayout("努力加载中...");
                    new Api(detailCallBack, mApp).goodDetail(uuid);
                }
            });
        }
    };

    CallBack callbackFav = new CallBack() {
        @Override
        public void onSuccess(String response) {
            try {
                showMessage("收藏成功");
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // On success the favorite button is marked collected and re-enabled; a failure only
            // re-enables it, so its state is unchanged.
            btnFav.setSelected(true);
            btnFav.setEnabled(true);
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
            btnFav.setEnabled(true);
        }
    };
    CallBack callbackUnfav = new CallBack() {
        @Override
        public void onSuccess(String response) {
            try {
                showMessage("取消收藏");
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // The mirror of callbackFav: on success the collected mark is cleared and the button
            // is re-enabled.
            btnFav.setSelected(false);
            btnFav.setEnabled(true);
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
            btnFav.setEnabled(true);
        }
    };


    CallBack callBackcart = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // On success the cart confirmation panel appears and CART_ADD is broadcast so other
            // screens can update their count; in both outcomes the button is re-enabled and the
            // buffers are cleared.
            btnAdd2.setEnabled(true);
            includeCart.setVisibility(View.VISIBLE);
            //广播 数量增加
            sendBroadcast("jycs.fox.city.CART_ADD");
            spec_detail = "";
            spec_sub = "";
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
            btnAdd2.setEnabled(true);
            spec_detail = "";
            spec_sub = "";
        }
    };

    /**
     * Fills every view from one detail object. It is called from ensureUi with the passed-in
     * object, or from detailCallBack after goodDetail.
     */
    public void setShop(ShopCityViewType shopViewType) {
        textName.setText(shopViewType.name);
        textName2.setText(shopViewType.name);
        textSell.setText("已售" + shopViewType.sales_num);
        textShareNum.setText(shopViewType.share_num + "人正在分享");
        textDesc.setText(shopViewType.sub_name);
        //金额
        textMoney.setText(Validate.formateRate(MsStringUtils.str2double(shopViewType.brokerage1) + MsStringUtils.str2double(shopViewType.brokerage2) + MsStringUtils.str2double(shopViewType.brokerage3) + ""));
        textPrice.setText(shopViewType.good_price);
        textPrice2.setText(shopViewType.good_price);
        textNow2.setText("￥" + shopViewType.good_price);
        // Location text is the province and the city joined by one space.
        textAddress.setText(shopViewType.province + " " + shopViewType.city);
        textShopName.setText("店铺名称：" + shopViewType.shop_name);
        //大图显示
        if (shopViewType.picsArr != null && shopViewType.picsArr.size() > 0) {
            ImageLoaderUtil.setImage(imageGood, shopViewType.picsArr.get(0), R.mipmap.default_image600);
            bannerItems.clear();
            for (int i = 0; i < shopViewType.picsArr.size(); i++) {
                bannerItems.add(new HomeBanner(shopViewType.picsArr.get(i)));
            }
            bannerHome.update(mActivity);
            bannerHome.refresh(bannerItems, 3);
            //分享图片获取配置
            if (!TextUtils.isEmpty(shopViewType.picsArr.get(0))) {
                // A fresh slot is created before the async load, so share() sees a null slot and
                // falls back to the URL until the load finishes.
                bitmap = new Bitmap[1];
                getMetricsDensity();
                AsyncImageUtils.loadUrlDrawable(mContext, shopViewType.picsArr.get(0), new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap bm, String url, boolean fromCache) {
                        if (bm != null) {
                            // The loaded picture is merged with the auth_shop3 resource, and the
                            // result becomes the bitmap used when sharing.
                            bitmap[0] = Validate.mergeBitmap(bm, AsyncImageUtils.readBitMap(mContext, R.mipmap.auth_shop3));
                        }
                    }
                });
            } else {
                // With a blank first picture, no load is started and bitmap keeps whatever it held
                // before.
                imageGone.setImageResource(R.mipmap.personal_defaulthead);
            }

        }

        textDesc2.setText(shopViewType.desc);

        // descPics is read without a null check, so the detail response is expected to always
        // include the list.
        if (shopViewType.descPics.size() > 0) {
            setImages(shopViewType.descPics);
        }

        //规格解析
        if (shopViewType.is_spec == 1) {
            int lengthall = 0;
            ArrayList<ShopCityViewType.Specs> spec_detail = new ArrayList<ShopCityViewType.Specs>();
            for (int m = 0; m < shopViewType.spec_detail.size(); m++) {
                if (shopViewType.spec_detail.get(m).spec_type == 1) {
                    lengthall++;
                    ArrayList<ShopCityViewType.Spec> spec = shopViewType.spec_detail.get(m).spec;
                    if (spec.size() > 0) {
                        for (int n = 0; n < spec.size(); n++) {
                            if (spec.get(n).type == 0) {
                                spec.remove(n);
                                n--;//必须往后退一格
                            }
                        }
                    }
                    spec_detail.add(shopViewType.spec_detail.get(m));
                }
            }
            // lengthall counts the same groups that were added to spec_detail, so the two sizes
            // are equal.
            setStandard(spec_detail, lengthall);
            llayoutS.setVisibility(View.VISIBLE);
        } else {
            llayoutS.setVisibility(View.GONE);
        }

        // A non-zero is_collect marks the favorite button as selected.
        if (shopViewType.is_collect == 0) {
            btnFav.setSelected(false);
        } else {
            btnFav.setSelected(true);
        }

    }

    private void setImages(ArrayList<String> descPics) {
        // Builds one img tag per description picture inside a page whose CSS stretches each image
        // to full width, then loads it into the WebView.
        StringBuilder stringBuilder = new StringBuilder();
        String arrs[] = shopViewType.desc_pics.split(",");
        for (int i = 0; i < descPics.size(); i++) {
            stringBuilder.append("<img src=\"" + descPics.get(i) + "\" alt=\"\" title=\"\" align=\"\" />");
        }
        String head = "<head>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=no\">"
                + "<style>" + "img { display:block;" + "width:100%; " + "margin:0 auto;" + "}"
                + "</style>" + "</head>";
        String html = "<html>" + head + "<body style=\"width:device-width - 10;\">" + stringBuilder.toString() + "</body>" + "</html>";
        LogUtils.e(html);
        // 加载数据
        webview.loadData(html, "text/html; charset=utf-8", "utf-8");
    }

    protected void setStandard(ArrayList<ShopCityViewType.Specs> spec_detail, int length) {
        // Clears old rows so a repeated setShop does not stack them; entries in optionViews and
        // result are overwritten by index through put.
        llayoutStandard.removeAllViews();
        for (int i = 0; i < length; i++) {
            final ShopCityViewType.Specs category = spec_detail.get(i);
            final int index = i;
            final View item = mInflater.inflate(R.layout.list_item_goods_more_standard, null);
            TextView textStandard = (TextView) item.findViewById(R.id.textStandard);
            textStandard.setText(category.name + "：");
            final LinearLayout llayoutInfo = (LinearLayout) item.findViewById(R.id.llayoutInfo);
            llayoutInfo.removeAllViews();
            int screenWidth = dm.widthPixels;
            // The usable row width is the screen width minus 14dp; for example, 1080px at density
            // 3 leaves 1080 - 42 = 1038px.
            final int displayWidth = screenWidth - (int) (14 * dm.density);
            //添加子标题
            final ArrayList<ShopCityViewType.Spec> options = category.spec;
            int subTitleWidthCount = 0;
            LinearLayout llayoutSubTitle = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llayoutSubTitle.setLayoutParams(params);
            llayoutSubTitle.setOrientation(LinearLayout.HORIZONTAL);
            llayoutInfo.addView(llayoutSubTitle);
            ArrayList<TextView> texts = new ArrayList<TextView>();
            for (int n = 0; n < options.size(); n++) {
                // Each option is tagged with its group name before it becomes the view's tag.
                options.get(n).spec_name = category.name;//接受数据
                final TextView textSort = new TextView(mContext);
                LinearLayout.LayoutParams paramsText =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (32 * dm.density));
                paramsText.leftMargin = (int) (10 * dm.density);
                textSort.setLayoutParams(paramsText);
                textSort.setTextAppearance(mContext, R.style.btn_spec_Style2);
                textSort.setBackgroundResource(R.drawable.btn_spec_selector);
                textSort.setPadding((int) (10 * dm.density), 1, (int) (10 * dm.density), 1);
                textSort.setGravity(Gravity.CENTER);
                textSort.setText(options.get(n).name);
                textSort.setTag(options.get(n));
                textSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView button = (TextView) view;
                        selectBtnByIndex((ShopCityViewType.Spec) button.getTag(), index);
                    }
                });
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                textSort.measure(w, h);
                // The measured width counts the text's natural width plus its 10dp left margin.
                // For example, with 900 of 1038px used, an option needing 160px gives 1060 > 1038,
                // so a new row with a 10dp top margin starts.
                int textSortMeasuredWidth = textSort.getMeasuredWidth() + (int) (10 * dm.density);
                if (subTitleWidthCount + textSortMeasuredWidth > displayWidth) {
                    Log.e(TAG, "new llayoutSubTitle");
                    llayoutSubTitle = new LinearLayout(mContext);
                    LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsNew.topMargin = (int) (10 * dm.density);
                    llayoutSubTitle.setLayoutParams(paramsNew);
                    llayoutSubTitle.setOrientation(LinearLayout.HORIZONTAL);
                    llayoutInfo.addView(llayoutSubTitle);
                    subTitleWidthCount = 0;
                }
                llayoutSubTitle.addView(textSort);
                subTitleWidthCount += textSortMeasuredWidth;
                texts.add(textSort);
            }
            // The optionViews entry has to exist before the call below, or the first option cannot
            // be marked as selected.
            optionViews.put(i, texts);
            // Each group starts with its first option selected, which also fills result in group
            // order. A group left without options (none in stock) selects nothing.
            if (options.size() > 0) {
                selectBtnByIndex(options.get(0), index);//第一个为选中状态
            }
            llayoutStandard.addView(item);//加
        }
    }

    /**
     * 标准选择处理
     */
    public void selectBtnByIndex(ShopCityViewType.Spec spec, int index) {
        // Finds the option list for the given group index and compares ids: the matching view is
        // selected and its spec is stored in result, and every other view in that group is
        // deselected.
        if (optionViews.size() != 0) {
            Iterator<Integer> iter = optionViews.keySet().iterator();
            while (iter.hasNext()) {
                Integer key = iter.next();
                if (index == key) {
                    ArrayList<TextView> options = optionViews.get(key);
                    for (int m = 0; m < options.size(); m++) {
                        TextView button = options.get(m);
                        ShopCityViewType.Spec spec2 = (ShopCityViewType.Spec) button.getTag();
                        if (spec.id == spec2.id) {
                            button.setSelected(true);
                            // Only this group's entry changes; the choices already stored for
                            // other groups stay in result.
                            result.put(index, spec2);
                            Log.e(TAG, "btn click--------" + index + "--------" + spec2.id);
                        } else {
                            button.setSelected(false);
                        }
                    }
                }
            }
        }
        //是否有规格
        if (shopViewType.is_spec == 1) {
            // Joins every group's choice in result order. For example, {0: id 3 "red", 1: id 7
            // "L"} gives spec_sub "3,7" and spec_detail "red,L" once the final comma is trimmed.
            // The buffers may still hold a buy attempt's selection (kept for the address choice),
            // so the join starts from empty ones.
            spec_sub = "";
            spec_detail = "";
            Iterator<Integer> iter = result.keySet().iterator();
            while (iter.hasNext()) {
                Integer key = iter.next();
                ShopCityViewType.Spec spec2 = result.get(key);
                spec_sub += spec2.id + ",";
                spec_detail += spec2.name + ",";
            }
            //去除最后一个逗号
            spec_sub = spec_sub.substring(0, spec_sub.length() - 1);
            spec_detail = spec_detail.substring(0, spec_detail.length() - 1);
            //规格匹配
            for (int i = 0; i < shopViewType.specArr.size(); i++) {
                if (spec_sub.equals(shopViewType.specArr.get(i).ids)) {
                    selectSpec = shopViewType.specArr.get(i);
                    break;
                }
            }
            // Price views switch to the matched row's price; without a match they keep their
            // current text.
            if (selectSpec != null) {
                textPrice.setText(selectSpec.price);
                textPrice2.setText(selectSpec.price);
                textNow2.setText("￥" + selectSpec.price);
            }
            textSpec.setText(spec_detail);//弹层里面显示出来
            textSpecid.setText(spec_sub);
            textSpecSelect2.setText(spec_detail);
            // The buffers are cleared again after the views are written, so the views remain the
            // only record of the selection.
            spec_detail = "";
            spec_sub = "";
        } else {
            // Goods without specs always leave both buffers empty, so the buy and cart requests
            // read empty spec text from the views.
            spec_detail = "";
            spec_sub = "";
        }
    }


}

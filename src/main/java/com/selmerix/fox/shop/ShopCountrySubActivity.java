/*
 * Confirms a single-good order before payment. ensureUi fills the good, price, courier fee and
 * total from a CheckOrderType2 passed in the starting intent. The user picks a delivery address in
 * AddressListActivity, which sends it back through a local broadcast. The user also chooses
 * invoice options. checkOrderType2, addressType, is_invoice and is_people are shared by the
 * listeners and callbacks, and btnSub builds the submit request from all four. onCreate must call
 * linkUiVar before bindListener and ensureUi, because both dereference the view fields it assigns.
 */
package com.selmerix.fox.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.AddressType;
import com.selmerix.fox.type.CheckOrderType2;
import com.selmerix.fox.type.OrderSubType;
import com.selmerix.fox.user.AddressListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class ShopCountrySubActivity extends FLActivity{

    ScrollView mScrollView;
    LinearLayout llayoutAddress;
    ImageView imageShop;
    TextView textTitle;
    TextView textSpec;
    TextView textPrice;
    TextView textNum;
    TextView textName;
    TextView textTel;
    TextView textAddress;
    TextView textFree;
    TextView textTotal;
    Button btnNo;
    Button btnNeed;
    Button btnPersonal;
    Button btnCompany;
    Button btnCompany3;

    LinearLayout llayoutAllProfit;
    LinearLayout llayout;

    Button btnProfit;
    EditText editName;
    EditText editDesc;
    LinearLayout llayoutNeed;

    /**
     * Starts as the "checkOrderType2" intent extra and is replaced by checkCallBack. Must be
     * non-null when an address broadcast arrives or btnSub submits, since both read its goodInfo
     * without a check.
     */
    CheckOrderType2 checkOrderType2;
    /**
     * Comes from the "addressType" intent extra or the ADDRESS_SELECT broadcast. btnSub refuses to
     * submit while it or its id is null.
     */
    AddressType addressType;

    Button btnSub;

    /**
     * Sent as the first argument of submitGoodOrder, while the address-triggered check uses
     * goodInfo.good_uuid instead.
     */
    String uuid;
//发票类型：0未选择；1个人，2机构，3单位
    int is_people = 0;

    //是否需要发票；0不需要，1需要
    int is_invoice;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_shop_submit_country);

        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(true);

        subBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("jycs.fox.city.ADDRESS_SELECT")){
                    addressType = (AddressType)intent.getSerializableExtra("addressType");
                    // A broadcast without an "addressType" extra leaves the current address and
                    // its texts unchanged.
                    if(addressType!=null){

                        textAddress.setText("收货地址：" + addressType.province+addressType.city+addressType.area+addressType.address);
                        textName.setText(addressType.name);
                        textTel.setText(addressType.tel);
                        // Choosing an address re-runs the order check with that address id, so
                        // checkCallBack refreshes the courier fee and total. It reads
                        // checkOrderType2.goodInfo, so the starting intent must supply
                        // checkOrderType2.
                        new Api(checkCallBack, mApp).checkGoodOrder(checkOrderType2.goodInfo.good_uuid, checkOrderType2.goodInfo.spec_ids, checkOrderType2.goodInfo.good_num, checkOrderType2.goodInfo.spec_detail, addressType.id);
                    }

                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("jycs.fox.city.ADDRESS_SELECT");
        // Registered in onCreate and unregistered in onDestroy, so address broadcasts reach this
        // screen for its whole lifetime; the address list sends them locally.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(subBroadcastReceiver, filter);

    }

    /**
     * Assigned in onCreate. onDestroy unregisters this same instance.
     */
    BroadcastReceiver subBroadcastReceiver;

    @Override
    protected void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(subBroadcastReceiver);
    }

    /**
     * Receives the results of checkGoodOrder, started from the address receiver.
     */
    CallBack checkCallBack = new CallBack(){
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                // An answer with goodInfo replaces checkOrderType2 entirely, and btnSub submits the
                // spec, count, pay price and courier price from it. So the last such check
                // response decides what is ordered; any other answer keeps the shown order.
                CheckOrderType2 checked = gson.fromJson(result, CheckOrderType2.class);
                if (checked != null && checked.goodInfo != null) {
                    checkOrderType2 = checked;
                    ImageLoaderUtil.setImage(imageShop, checkOrderType2.goodInfo.image, R.mipmap.default_image150);
                    textTitle.setText(checkOrderType2.goodInfo.good_name);
                    // A null or empty spec_detail shows a single space instead.
                    if (checkOrderType2.goodInfo.spec_detail != null && checkOrderType2.goodInfo.spec_detail.length() > 0) {
                        textSpec.setText(checkOrderType2.goodInfo.spec_detail);
                    } else {
                        textSpec.setText(" ");
                    }

                    textPrice.setText(checkOrderType2.goodInfo.good_price);
                    textNum.setText("X " + checkOrderType2.goodInfo.good_num);

                    // courier_price is shown with the 元 suffix, while pay_price is shown as
                    // received.
                    textFree.setText(checkOrderType2.courier_price + "元");
                    textTotal.setText(checkOrderType2.pay_price);
                }

            } catch (JsonIOException e) {
                e.printStackTrace();
            }
        }

        // The error text is only shown. The previously checked order and totals stay in place.
        public void onFailure(String errorInfo) {

            super.onFailure(errorInfo);
            showMessage(errorInfo);
        }
    };

    /**
     * Receives the result of submitGoodOrder started by btnSub.
     */
    CallBack callBack = new CallBack(){
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try{
                OrderSubType orderSubType = gson.fromJson(
                        result, OrderSubType.class);
                // On an answer with an order, it broadcasts ORDER_UPDATE, hands orderSubType to
                // ShopPayActivity with flag 1, type 1 and shop_type 2, and closes this screen.
                if(orderSubType !=null && orderSubType.order != null){
                    sendBroadcast("jycs.fox.city.ORDER_UPDATE");
                    showMessage("订单生成成功");
                    Intent intent = new Intent(mContext,ShopPayActivity.class);
                    intent.putExtra("orderSubType", orderSubType);
                    intent.putExtra("flag", 1);
                    intent.putExtra("type", 1);
                    intent.putExtra("shop_type", 2);
                    startActivity(intent);
                    finish();

                }

            }catch (JsonParseException e) {
                e.printStackTrace();
            }

            // Runs whether or not an order came back, even after finish(), so the loading layout
            // shown by btnSub is always removed on success.
            mScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
        }
        public void onFailure(String errorInfo) {
            super.onFailure(errorInfo);
            // The loading layout is removed before any message or navigation, for both kinds of
            // failure.
            dismissLoadingLayout();

            // An error mentioning login (登录) is treated as an expired session. The token is
            // cleared to "", the phone and push preferences to null, and the sign-in screen opens
            // over this one, which stays open.
            if(errorInfo.contains("登录")){
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token","");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);

                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            }else{
                showMessage(errorInfo);
            }
        }
    };



    @Override
    public void linkUiVar() {
        mScrollView = (ScrollView)findViewById(R.id.mScrollView);
        llayoutAddress = (LinearLayout)findViewById(R.id.llayoutAddress);
        textAddress = (TextView)findViewById(R.id.textAddress);
        textName = (TextView)findViewById(R.id.textName);
        btnSub = (Button)findViewById(R.id.btnSub);
        textTel = (TextView)findViewById(R.id.textTel);

        imageShop = (ImageView)findViewById(R.id.imageShop);
        textTitle = (TextView)findViewById(R.id.textTitle);
        textSpec = (TextView)findViewById(R.id.textSpec);
        textPrice = (TextView)findViewById(R.id.textPrice);
        textNum = (TextView)findViewById(R.id.textNum);
        textFree = (TextView)findViewById(R.id.textFree);
        textTotal = (TextView)findViewById(R.id.textTotal);

        btnNo = (Button)findViewById(R.id.btnNo);
        // Defaults to no invoice: btnNo selected and is_invoice 0. The title field and the three
        // type buttons stay disabled until btnNeed is pressed, while editDesc stays enabled.
        btnNo.setSelected(true);
        is_invoice = 0;
        btnNeed = (Button)findViewById(R.id.btnNeed);
        btnPersonal = (Button)findViewById(R.id.btnPersonal);
        btnCompany = (Button)findViewById(R.id.btnCompany);
        btnCompany3 = (Button)findViewById(R.id.btnCompany3);

        llayoutNeed = (LinearLayout)findViewById(R.id.llayoutNeed);
        editName = (EditText)findViewById(R.id.editName);
        // editDesc is bound to the editDesc2 view.
        editDesc = (EditText)findViewById(R.id.editDesc2);
        editName.setEnabled(false);
        btnPersonal.setEnabled(false);
        btnCompany .setEnabled(false);
        btnCompany3 .setEnabled(false);

        llayoutAllProfit = (LinearLayout)findViewById(R.id.llayoutAllProfit);
        llayout = (LinearLayout)findViewById(R.id.llayout);
        btnProfit = (Button)findViewById(R.id.btnProfit);

    }


    @Override
    public void bindListener() {

        // Toggles the price breakdown panel, in the same way as btnProfit's listener, so both must
        // be changed together.
        llayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(btnProfit.isSelected()){
                    btnProfit.setSelected(false);
                    llayoutAllProfit.setVisibility(View.GONE);
                }else{
                    btnProfit.setSelected(true);
                    llayoutAllProfit.setVisibility(View.VISIBLE);
                    // fullScroll runs before the panel is laid out. The posted scrollTo runs after
                    // layout, when the newly shown panel has height. ScrollView clamps the
                    // oversized offset to the bottom.
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollTo(0,mScrollView.getScrollY() + 10000);
                        }
                    });
                }
            }
        });

        // Same toggle as llayout, so tapping the button or the row gives the same result.
        btnProfit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(btnProfit.isSelected()){
                    btnProfit.setSelected(false);
                    llayoutAllProfit.setVisibility(View.GONE);
                }else{
                    btnProfit.setSelected(true);
                    llayoutAllProfit.setVisibility(View.VISIBLE);
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollTo(0,mScrollView.getScrollY() + 10000);
                        }
                    });
                }
            }
        });

        //地址
        llayoutAddress.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The chosen address comes back through the ADDRESS_SELECT broadcast handled in
                // onCreate, not as an activity result.
                Intent intent = new Intent(mContext, AddressListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });

        // Resets is_invoice and is_people to 0 and deselects and disables the type buttons and
        // editName. Any text already typed in editName is kept and is still sent as company_name
        // on submit.
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnNo.setSelected(true);
                is_invoice = 0;

                is_people = 0;
                btnNeed.setSelected(false);
                editName.setEnabled(false);
                btnPersonal.setEnabled(false);
                btnCompany .setEnabled(false);
                btnCompany3 .setEnabled(false);
                btnPersonal.setSelected(false);
                btnCompany .setSelected(false);
                btnCompany3.setSelected(false);

            }
        });

        // Only enables the invoice inputs. is_people stays at its value, 0 after btnNo or at
        // start, until a type button is pressed.
        btnNeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnNeed.setSelected(true);
                is_invoice = 1;
                btnNo.setSelected(false);
                editName.setEnabled(true);
                btnPersonal.setEnabled(true);
                btnCompany .setEnabled(true);
                btnCompany3 .setEnabled(true);
            }
        });

        // The three type buttons act as one choice: each selects itself, deselects the other two
        // and sets is_people to 1, 2 or 3.
        btnPersonal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnPersonal.setSelected(true);
                btnCompany .setSelected(false);
                btnCompany3 .setSelected(false);

                is_people = 1;
            }
        });

        btnCompany.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnPersonal.setSelected(false);
                btnCompany.setSelected(true);
                btnCompany3 .setSelected(false);

                is_people = 2;
            }
        });

        btnCompany3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnPersonal.setSelected(false);
                btnCompany.setSelected(false);
                btnCompany3 .setSelected(true);

                is_people = 3;
            }
        });


        // Submits only when an address with an id is set, and, if an invoice is needed, a
        // non-empty title. For example, is_invoice 1, is_people 2 and a filled editName send
        // invoice_title 机构, with the spec, count, pay price and courier price taken from
        // checkOrderType2.
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String company_name = editName.getText().toString().trim();
                String desc = editDesc.getText().toString().trim();

                if(addressType!=null && addressType.id!=null){

                    if(is_invoice==1 && TextUtils.isEmpty(company_name)){
                        showMessage("请填写发票抬头");
                    }else{

                        String invoice_title = "";
                        // is_people picks the title, 1 to 3 as below. With 0 (no type chosen, or
                        // "no invoice" pressed) the title is sent as "".
                        if(is_people==1){
                            invoice_title = "个人";
                        }else if(is_people==2){
                            invoice_title = "机构";
                        }else if(is_people==3){
                            invoice_title = "单位";
                        }

                        // Shown here and removed by callBack on success or failure.
                        showLoadingLayout("正在提交，请稍后...");
                        hideSoftInput(editDesc);
                        Api api = new Api(callBack, mApp);
                        LogUtils.e("xxxxxxxx"+desc);

                        api.submitGoodOrder(uuid, checkOrderType2.goodInfo.spec_ids, checkOrderType2.goodInfo.good_num, checkOrderType2.goodInfo.spec_detail, checkOrderType2.pay_price, checkOrderType2.courier_price, addressType.id, is_invoice, invoice_title, company_name, desc);

                    }
                }else{
                    showMessage("请选择送货地址");
                }
            }
        });

    }


    @Override
    public void ensureUi() {
          setNavbarTitleText("填写订单");

        // The three intent extras are read before anything else in this method uses
        // checkOrderType2 or addressType.
        checkOrderType2 = (CheckOrderType2)getIntent().getSerializableExtra("checkOrderType2");
        uuid = getIntent().getStringExtra("uuid");
        addressType = (AddressType)getIntent().getSerializableExtra("addressType");
        // The scroll view is hidden and the loading layout shown here, and both are reversed at
        // the end of this same method. So the loading layout stays up only while ensureUi runs.
        mScrollView.setVisibility(View.GONE);
        showLoadingLayout("努力加载中...");



        // When checkOrderType2 is present, its goodInfo is used without a null check, unlike in
        // checkCallBack.
        if (checkOrderType2 != null) {
            ImageLoaderUtil.setImage(imageShop, checkOrderType2.goodInfo.image, R.mipmap.default_image150);
            textTitle.setText(checkOrderType2.goodInfo.good_name);
            if (checkOrderType2.goodInfo.spec_detail != null && checkOrderType2.goodInfo.spec_detail.length() > 0) {
                textSpec.setText(checkOrderType2.goodInfo.spec_detail);
            } else {
                textSpec.setText(" ");
            }

            textPrice.setText(checkOrderType2.goodInfo.good_price);
            textNum.setText("X " + checkOrderType2.goodInfo.good_num);

            textFree.setText(checkOrderType2.courier_price + "元");
            textTotal.setText(checkOrderType2.pay_price);
        }

        //显示地址信息
        if(addressType!=null && addressType.id!=null){

            textAddress.setText("收货地址："+addressType.province + addressType.city + addressType.area + addressType.address);
            textName.setText(addressType.name);
            textTel.setText(addressType.tel);
        }

        // The price breakdown panel starts collapsed, matching btnProfit's unselected state.
        btnProfit.setSelected(false);
        llayoutAllProfit.setVisibility(View.GONE);


        mScrollView.setVisibility(View.VISIBLE);
        dismissLoadingLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}

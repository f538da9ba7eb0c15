/*
 * Confirms an order for one item and submits it in two server steps. Item details come from the
 * launching Intent, and the user can change the quantity while a running total updates. Submitting
 * sends a check request first. If the check reply carries item info, checkCallBack sends the
 * submit request with the pay and courier prices from that reply. callBack then handles the submit
 * reply: when an order comes back it broadcasts an update, opens ShopPayActivity with the parsed
 * result and closes this screen. On either failure, an error mentioning "登录" clears the stored
 * login preferences and opens sign-in.
 */
package com.selmerix.fox.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.CheckOrderType2;
import com.selmerix.fox.type.OrderSubType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

/**
 * 确认订单
 */
public class ShopCitySubActivity extends FLActivity {
    /**
     * spec_sub, spec_detail and uuid come from the Intent and go unchanged into both the check and
     * the submit request.
     */
    String spec_sub;
    String spec_detail;
    Button btnCut;
    Button btnPlus;
    TextView textName;
    TextView textPrice;
    TextView textNumber;
    TextView textTotal;
    EditText editDesc;

    String uuid;
    String name;
    String good_price;
    /**
     * Quantity, first parsed from the Intent's "num" string; the minus button blocks going below
     * 1, and the plus button has no upper limit here.
     */
    int num;
    /**
     * Recomputed as price times num on every quantity change, e.g. good_price "12.5" with num 3
     * gives 37.5, shown as "￥" plus Validate.formateRate of it.
     */
    double total;
    /**
     * Taken from the note field, trimmed, at the moment the submit button is tapped.
     */
    String desc;

    Button btn1;
    Button btn2;
    Button btnSub;

    /**
     * Read from the Intent and forwarded unchanged to ShopPayActivity.
     */
    ShopCityViewType shopViewType;

    /*校验订单，成功后提交订单*/
    CallBack checkCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            // Re-enabled as soon as the check answers. The loading layout stays up until the
            // submit callback dismisses it, or goes at once when no submit is sent.
            btnSub.setEnabled(true);
            Gson gson = new Gson();
            CheckOrderType2 orderType;
            try {
                orderType = gson.fromJson(result, CheckOrderType2.class);
                // A submit is sent only when the reply parses and includes goodInfo; otherwise
                // nothing more is sent.
                if (orderType != null && orderType.goodInfo != null) {
                    Api api = new Api(callBack, mApp);
                    // The quantity goes out as a string; the remaining empty strings and the 0 are
                    // fixed values.
                    api.submitGoodOrder(uuid, spec_sub, num + "", spec_detail, orderType.pay_price, orderType.courier_price, "", 0, "", "", desc);
                } else {
                    dismissLoadingLayout();
                }
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            // Re-enabling here lets the user tap submit again after a failed check.
            btnSub.setEnabled(true);
            dismissLoadingLayout();
            // Any error text containing "登录" is treated as an expired login: the token is set to
            // "", the phone and push preferences to null, and sign-in is opened while this
            // activity stays on the stack.
            if (error.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);

                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            } else {
                showMessage(error);
            }
        }
    };

    /*提交订单*/
    CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            OrderSubType orderType;
            try {
                orderType = gson.fromJson(result, OrderSubType.class);
                if (orderType != null) {
                    if (orderType.order != null) {
                        // Announces the new order to receivers of this action before moving to
                        // payment.
                        sendBroadcast("jycs.fox.city.ORDER_UPDATE");
                        showMessage("订单生成成功");
                        Intent intent = new Intent(mContext, ShopPayActivity.class);
                        intent.putExtra("orderSubType", orderType);
                        intent.putExtra("shopViewType", shopViewType);
                        intent.putExtra("flag", 1);
                        intent.putExtra("type", 1);
                        intent.putExtra("shop_type", 1);
                        startActivity(intent);
                        // Finishing here means going back from the payment screen does not return
                        // to this confirmation.
                        finish();
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String error) {
            // Same login handling as the check failure; the submit button was already re-enabled
            // when the check answered.
            super.onFailure(error);
            dismissLoadingLayout();
            if (error.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);

                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            } else {
                showMessage(error);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_shop_submit_city);

        // ensureUi writes into the views, so it must run after linkUiVar has looked them up.
        linkUiVar();
        bindListener();
        ensureUi();
        //右滑返回关闭
        setSwipeBackEnable(false);
    }

    @Override
    public void linkUiVar() {
        btnCut = (Button) findViewById(R.id.btnCut);
        btnPlus = (Button) findViewById(R.id.btnPlus);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btnSub = (Button) findViewById(R.id.btnSub);
        textName = (TextView) findViewById(R.id.textName);
        textPrice = (TextView) findViewById(R.id.textPrice);
        textNumber = (TextView) findViewById(R.id.textNumber);
        textTotal = (TextView) findViewById(R.id.textTotal);

        editDesc = (EditText) findViewById(R.id.editDesc);
    }

    @Override
    public void bindListener() {
        btnCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only blocks further decrease, so a start value from the Intent of 0 or less
                // is left as it is.
                if (num <= 1) {
                    showMessage("购买数量最小为1");
                } else {
                    num = num - 1;
                    textNumber.setText(num + "");
                    total = MsStringUtils.str2double(good_price) * num;
                    textTotal.setText("￥" + Validate.formateRate(total + ""));
                }
            }
        });
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = num + 1;
                textNumber.setText(num + "");
                total = MsStringUtils.str2double(good_price) * num;
                textTotal.setText("￥" + Validate.formateRate(total + ""));
            }
        });

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                desc = editDesc.getText().toString().trim();
                hideSoftInput(editDesc);

                // The button is disabled after the check request is issued, so repeated taps
                // cannot start a second check until a callback re-enables it.
                showLoadingLayout("正在提交，请稍候...");
                Api api = new Api(checkCallBack, mApp);
                api.checkGoodOrder(uuid, spec_sub, num + "", spec_detail, "0");
                btnSub.setEnabled(false);
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("确认订单");

        spec_detail = getIntent().getStringExtra("spec_detail");

        uuid = getIntent().getStringExtra("uuid");
        spec_sub = getIntent().getStringExtra("spec_sub");
        name = getIntent().getStringExtra("name");
        good_price = getIntent().getStringExtra("good_price");
        num = MsStringUtils.str2int(getIntent().getStringExtra("num"));
        shopViewType = (ShopCityViewType) getIntent().getSerializableExtra("shopViewType");
        textName.setText(name);
        textPrice.setText("￥" + good_price);
        textNumber.setText("" + num);

        total = MsStringUtils.str2double(good_price) * num;
        textTotal.setText("￥" + Validate.formateRate("" + total));
        // Both buttons are marked selected at start and get no listeners here.
        btn1.setSelected(true);
        btn2.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

/*
 * Runs a checkout screen for per-shop orders passed in the launching intent: it lists them, lets
 * the user pick a delivery address and invoice options, and submits everything as one JSON
 * payload. onCreate calls linkUiVar, bindListener and ensureUi in that order, then listens for a
 * local address-selection broadcast. A chosen address starts a server re-check whose checkCallBack
 * replaces items and redraws them through setOrders, which also adds up total. The submit listener
 * reads items, total, addressType, is_invoice and is_people, all set by other listeners and
 * callbacks, and callBack opens the payment screen when an order comes back.
 */
package com.selmerix.fox.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.google.gson.reflect.TypeToken;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.AddressType;
import com.selmerix.fox.type.CheckOrderType;
import com.selmerix.fox.type.OrderSubType;
import com.selmerix.fox.user.AddressListActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartSubActivity extends FLActivity {

    /**
     * Hidden while ensureUi loads, and scrolled to the bottom when the detail section opens.
     */
    ScrollView mScrollView;
    LinearLayout llayoutOrders;
    /**
     * Invoice title type: 0 means none, and 1, 2 and 3 are set by btnPersonal, btnCompany and
     * btnCompany3. At submit they map to the three title strings; btnNo puts it back to 0.
     */
    int is_people = 0;
    private LayoutInflater mInflater;
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver subBroadcastReceiver;

    TextView textAddress;
    TextView textTotalSub;
    Button btnSub;

    Button btnNo;
    Button btnNeed;
    TextView textTotALMoney;
    Button btnPersonal;
    Button btnCompany;
    Button btnCompany3;

    LinearLayout llayoutNeed;
    EditText editName;
    EditText editDesc;

    LinearLayout llayout;
    Button btnProfit;
    LinearLayout llayoutAllProfit;
    LinearLayout llayoutBtn;

    LinearLayout llayoutAddress;
    /**
     * Running sum of each order's pay_price, added by setOrders and sent as the top-level
     * pay_price at submit.
     */
    double total = 0;
    double totalsub = 0;
    /**
     * Orders from the intent, later replaced by the server's re-checked list. Their remark fields
     * are written by the per-row text watchers that setOrders attaches.
     */
    ArrayList<CheckOrderType> items;
    /**
     * True when any order's type is not "1". It decides whether the address row shows and whether
     * submit requires an address.
     */
    boolean is_show = false;

    /**
     * 0 for no invoice and 1 for an invoice, passed as is to submitOrder.
     */
    int is_invoice;
    /**
     * Set from the intent, from the address broadcast or by addressCallBack; submit needs a
     * non-null id when is_show is true.
     */
    AddressType addressType;

    /**
     * Opaque string from the intent, passed back to checkOrder together with the chosen address
     * id.
     */
    String sub_str;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_shop_submit);
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);

        // Views must be looked up first, because bindListener and ensureUi dereference these
        // fields and would throw NullPointerException on null views.
        linkUiVar();

            bindListener();

        ensureUi();

        setSwipeBackEnable(true);

        broadcastManager = LocalBroadcastManager.getInstance(mContext);

        // On the address-select action it shows the address and asks the server to re-check the
        // orders for it; the reply goes to checkCallBack, which may change prices and the total.
        subBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("jycs.fox.city.ADDRESS_SELECT2")) {
                    addressType=(AddressType) intent.getSerializableExtra("addressType");
                    if (addressType!=null){
                        textAddress.setText(addressType.province+addressType.city+addressType.area+addressType.address+"\n"+addressType.name+" "+addressType.tel);
                        Api api=new Api(checkCallBack,mApp);
                        api.checkOrder(sub_str,addressType.id);
                    }
                }

            }
        };                     IntentFilter filter = new IntentFilter();                     filter.addAction("jycs.fox.city.ADDRESS_SELECT2");
        // Registered on the local manager, so only broadcasts from inside this process reach it;
        // onDestroy unregisters it.
        broadcastManager.registerReceiver(subBroadcastReceiver, filter);

    }

    /**
     * Unregistering here keeps the receiver from updating views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {                     super.onDestroy();                     broadcastManager.unregisterReceiver(subBroadcastReceiver);             } 
    @SuppressWarnings("deprecation")
	@Override
    public void linkUiVar() {

        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        llayoutOrders = (LinearLayout) findViewById(R.id.llayoutOrders);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textTotalSub = (TextView) findViewById(R.id.textTotalSub);
        btnSub = (Button) findViewById(R.id.btnSub);
        btnNo = (Button) findViewById(R.id.btnNo);
        // Default invoice state is "no invoice", matching is_invoice 0.
        btnNo.setSelected(true);
        is_invoice=0;
        textTotALMoney = (TextView) findViewById(R.id.textTotALMoney);
        btnNeed = (Button) findViewById(R.id.btnNeed);
        btnPersonal = (Button) findViewById(R.id.btnPersonal);
        btnCompany = (Button) findViewById(R.id.btnCompany);
        btnCompany3 = (Button) findViewById(R.id.btnCompany3);
        llayoutNeed = (LinearLayout) findViewById(R.id.llayoutNeed);
        editName = (EditText) findViewById(R.id.editName);
        editDesc = (EditText) findViewById(R.id.editDesc);


        // The title field and the three title-type buttons stay disabled until btnNeed enables
        // them.
        editName.setEnabled(false);
        btnPersonal.setEnabled(false);
        btnCompany3.setEnabled(false);
        btnCompany.setEnabled(false);

        llayoutBtn = (LinearLayout) findViewById(R.id.llayoutBtn);
        llayoutAddress= (LinearLayout) findViewById(R.id.llayoutAddress);
        llayoutAllProfit= (LinearLayout) findViewById(R.id.llayoutAllProfit);
        llayout= (LinearLayout) findViewById(R.id.llayout);
        btnProfit= (Button) findViewById(R.id.btnProfit);
    }

    @Override
    public void bindListener() {

        // Tapping the row or the button toggles the detail section in the same way. When it opens,
        // fullScroll runs at once, and scrollTo is posted so it runs after layout, when the new
        // section's height counts. ScrollView clamps the +10000 offset to the real bottom.
        llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnProfit.isSelected()) {
                    btnProfit.setSelected(false);
                    llayoutAllProfit.setVisibility(View.GONE);
                } else {

                    btnProfit.setSelected(true);
                    llayoutAllProfit.setVisibility(View.VISIBLE);
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollTo(0, mScrollView.getScrollY()+10000);
                        }
                    });
                }
            }
        });

        btnProfit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnProfit.isSelected()) {
                    btnProfit.setSelected(false);
                    llayoutAllProfit.setVisibility(View.GONE);
                } else {

                    btnProfit.setSelected(true);
                    llayoutAllProfit.setVisibility(View.VISIBLE);
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollTo(0, mScrollView.getScrollY()+10000);
                        }
                    });
                }
            }
        });

        // Opens the address list with type 1 and flag 2. The receiver registered in onCreate
        // updates the address when the select action is broadcast.
        textAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,
                        AddressListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("flag", 2);
                startActivity(intent);
            }
        });

        // Resets every invoice choice: no title type, and all type buttons and the title field are
        // disabled and deselected. The text already typed into editName stays, and submit still
        // reads and sends it.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNo.setSelected(true);
                is_invoice=0;
                is_people=0;
                btnNeed.setSelected(false);
                editName.setEnabled(false);
                btnPersonal.setEnabled(false);
                btnCompany.setEnabled(false);
                btnCompany3.setEnabled(false);
                btnPersonal.setSelected(false);
                btnCompany.setSelected(false);
                btnCompany3.setSelected(false);
            }
        });

        // Enables the title inputs but picks no type, so is_people keeps its last value, which is
        // 0 after btnNo or at start.
        btnNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNeed.setSelected(true);
                is_invoice=1;
                btnNo.setSelected(false);
                editName.setEnabled(true);
                btnPersonal.setEnabled(true);
                btnCompany.setEnabled(true);
                btnCompany3.setEnabled(true);
            }
        });

        // The three type buttons act as a radio group: each one selects itself, clears the other
        // two and sets is_people.
        btnPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPersonal.setSelected(true);
                btnCompany.setSelected(false);
                btnCompany3.setSelected(false);
                is_people=1;
            }
        });

        btnCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPersonal.setSelected(false);
                btnCompany.setSelected(true);
                btnCompany3.setSelected(false);
                is_people=2;
            }
        });

        btnCompany3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPersonal.setSelected(false);
                btnCompany.setSelected(false);
                btnCompany3.setSelected(true);
                is_people=3;
            }
        });

        // Validates, builds the order JSON from items and total, then sends it with the address id
        // and invoice fields through submitOrder; the reply goes to callBack.
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String add_id="";
                String invoice_title="";
                String company_name = editName.getText().toString().trim();
                String invoice_desc = editDesc.getText().toString().trim();
                 // The address and the invoice title are checked only when is_show is true. When
                 // every order is type "1", add_id stays "" and submission goes ahead with
                 // whatever the invoice fields hold.
                 if (is_show){
                    if (addressType==null||addressType.id==null){
                        showMessage("请选择送货地址");
                        return;
                    }else {
                        add_id=addressType.id;
                        if (is_invoice==1){
                            if (TextUtils.isEmpty(company_name)) {
                                showMessage("请填写发票抬头");
                                return;
                            }
                        }

                    }
                }

                // For example, is_people 2 (btnCompany) gives the second title string, and 0
                // leaves invoice_title as "".
                if (is_people==1){
                    invoice_title="个人";
                }else if (is_people==2){
                    invoice_title="机构";
                }else if (is_people==3){
                    invoice_title="单位";
                }

                showLoadingLayout("正在提交，请稍后...");
                hideSoftInput(editDesc);
                JSONObject jsonObject = new JSONObject();
                try {
                    // total is turned into a string and formatted by Validate.setmoneyString, e.g.
                    // total 35.5 is passed in as "35.5".
                    jsonObject.put("pay_price", Validate.setmoneyString(total+""));
                    JSONArray jsonArray = new JSONArray();

                    // Each order becomes an object with its shop id, price, remark, type and
                    // courier fee, plus a good_list array holding one object per item in
                    // order.item.
                    for (int i=0;i<items.size();i++) {
                        CheckOrderType order = items.get(i);
                        JSONObject order_item = new JSONObject();
                        order_item.put("s_uuid", order.s_uuid);
                        order_item.put("pay_price", order.pay_price);
                        order_item.put("remark", order.remark);
                        order_item.put("type", order.type);
                        order_item.put("courier_price", order.courier_price);

                        JSONArray goodsArray = new JSONArray();
                        for (int x=0;x<order.item.size();x++) {
                            CheckOrderType.Shop item = order.item.get(x);
                            JSONObject good_obj = new JSONObject();
                            good_obj.put("good_uuid", item.good_uuid);
                            good_obj.put("spec_ids", item.spec_ids);
                            good_obj.put("good_num", item.good_num);
                            good_obj.put("spec_detail", item.spec_detail);
                            goodsArray.put(good_obj);
                        }

                        order_item.put("good_list", goodsArray);
                        jsonArray.put(order_item);
                    }


                    jsonObject.put("order_list", jsonArray);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String data = jsonObject.toString();

                // The loading layout stays up until callBack's onSuccess or onFailure dismisses
                // it.
                Api api=new Api(callBack,mApp);
                api.submitOrder(data,add_id,is_invoice,invoice_title,company_name);
            }
        });

    }

    /**
     * Shows a loading state, reads items, addressType and sub_str from the intent, draws the
     * orders, works out is_show, and then shows the content. Nothing here is asynchronous, so
     * loading is dismissed before the method returns.
     */
    @Override
    public void ensureUi() {

        setNavbarTitleText("结算页面");
        mScrollView.setVisibility(View.GONE);
        showLoadingLayout("努力加载中...");


        // Unchecked cast of the serialized list. If the extra is absent, no rows are drawn and the
        // address row keeps the visibility set in the layout.
        items = (ArrayList<CheckOrderType>) getIntent().getSerializableExtra("items");
        addressType = (AddressType) getIntent().getSerializableExtra("addressType");
        sub_str =  getIntent().getStringExtra("sub_str");

        if (items!=null){
            setOrders(items);

            // an address is only needed when some order is not of type "1"
            for(int i=0;i<items.size();i++){
                if (!items.get(i).type.equals("1")){
                    is_show=true;
                    break;
                }
            }

            if (!is_show){
                llayoutAddress.setVisibility(View.GONE);
            }else {
                llayoutAddress.setVisibility(View.VISIBLE);
            }

        }
        // An address from the intent is shown only if it has an id, the same test submit applies.
        if (addressType!=null&&addressType.id!=null){
            textAddress.setText(addressType.province+addressType.city+addressType.area+addressType.address+"\n"+addressType.name+" "+addressType.tel);
        }

        // The detail section starts collapsed, so the first tap on llayout or btnProfit opens it.
        btnProfit.setSelected(false);
        llayoutAllProfit.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        dismissLoadingLayout();
    }

    /**
     * Rebuilds every order row and adds each order's pay_price onto total. It never resets total
     * itself, so callers must zero it first for a fresh sum; ensureUi relies on its starting value
     * of 0.
     */
    private void setOrders(ArrayList<CheckOrderType> items) {
        llayoutOrders.removeAllViews();
        for (int i=0; i<items.size(); i++) {
            final CheckOrderType item = items.get(i);

            View orderView = mInflater.inflate(R.layout.list_item_shop_sub, null);


            final TextView textSupplier = (TextView) orderView.findViewById(R.id.textSupplier);
            final LinearLayout llayoutGoodsinfo = (LinearLayout) orderView.findViewById(R.id.llayoutGoodsinfo);
            final LinearLayout llayoutYou = (LinearLayout) orderView.findViewById(R.id.llayoutYou);
            final TextView textYou = (TextView) orderView.findViewById(R.id.textYou);
            final TextView textOrderMoney = (TextView) orderView.findViewById(R.id.textOrderMoney);
            final TextView textTotalNum = (TextView) orderView.findViewById(R.id.textTotalNum);
            final EditText editDesc = (EditText) orderView.findViewById(R.id.editDesc);
            // Type "1" orders hide the courier fee row, which is the same type test that drives
            // is_show.
            if (item.type.equals("1")){
                llayoutYou.setVisibility(View.GONE);
            }else {
                llayoutYou.setVisibility(View.VISIBLE);
            }
            textSupplier.setText(item.shop_name);

            textYou.setText(item.courier_price+"元");

            textOrderMoney.setText(item.pay_price);

            final int index=i;
            // The row's EditText starts empty, so the remark is reset to match it. Remarks typed
            // before a redraw are not kept.
            items.get(index).remark="";
            // The watcher writes into the list passed to this call. After checkCallBack replaces
            // items and calls setOrders again, the new rows write into the new list.
            editDesc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String desc = s.toString().trim();
                    // Both branches store the trimmed text, so a remark of only spaces is saved as
                    // "".
                    if (!TextUtils.isEmpty(desc)) {
                        items.get(index).remark=desc;
                    }else {
                        items.get(index).remark="";
                    }
                }
            });


            llayoutGoodsinfo.removeAllViews();
            int good_nums=0;
            // good_nums adds up the quantities in this order. For example, goods with good_num 1
            // and 3 give a count of 4 in textTotalNum.
            for (int y=0;y<item.item.size();y++) {
                final CheckOrderType.Shop shop = item.item.get(y);

                View goodView = mInflater.inflate(R.layout.list_item_shop_sub_shop, null);

                final ImageView imageShop = (ImageView) goodView.findViewById(R.id.imageShop);
                final TextView textTitle = (TextView) goodView.findViewById(R.id.textTitle);
                final TextView textSpec = (TextView) goodView.findViewById(R.id.textSpec);

                final TextView textPrice = (TextView) goodView.findViewById(R.id.textPrice);
                final TextView textNum = (TextView) goodView.findViewById(R.id.textNum);
                ImageLoaderUtil.setImage(imageShop,shop.image,R.mipmap.default_image150);
                textTitle.setText(shop.good_name);
                // A single space is used when spec_detail is null or empty.
                if (shop.spec_detail != null && shop.spec_detail.length() > 0) {
                    textSpec.setText(shop.spec_detail);
                }else {
                    textSpec.setText(" ");
                }
                textPrice.setText(shop.good_price);
                textNum.setText("X "+shop.good_num);
                good_nums=good_nums+shop.good_num;
                llayoutGoodsinfo.addView(goodView);
            }
           // Orders with pay_price "20" and "15.5" take total from 0 to 20 and then to 35.5.
           // textTotalSub is rewritten on each pass and ends on the full sum.
           total=total+MsStringUtils.str2double(item.pay_price);
            textTotalSub.setText(Validate.setmoneyString(total+""));
            textTotalNum.setText("共"+good_nums+"件商品");
            llayoutOrders.addView(orderView);
        }

        textTotALMoney.setText(Validate.setmoneyString(total+""));

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parses one address from the reply and shows it when it has an id, then reveals the content
     * and dismisses loading. Only JsonIOException is caught here.
     */
    CallBack addressCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                addressType=gson.fromJson(result, AddressType.class);
                if (addressType!=null&&addressType.id!=null){
                    textAddress.setText(addressType.province+addressType.city+addressType.area+addressType.address+"\n"+addressType.name+" "+addressType.tel);
                }
            } catch (JsonIOException e1) {
                e1.printStackTrace();
            }

            mScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String result) {
            super.onFailure(result);

        }
    };

    /**
     * Handles the submitOrder reply. A parsed order opens ShopPayActivity with the order and the
     * flag, type and shop_type extras, after an order-update broadcast and a success message, and
     * then this screen finishes.
     */
    CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                OrderSubType order=gson.fromJson(result, OrderSubType.class);
                // If there is no order object, nothing is opened and the screen stays for another
                // try.
                if (order!=null&&order.order!=null){

                    sendBroadcast("jycs.fox.city.ORDER_UPDATE");
                    showMessage("订单生成成功");
                    Intent intent = new Intent(mContext, ShopPayActivity.class);
                    intent.putExtra("orderSubType",order);
                    intent.putExtra("flag",1);
                    intent.putExtra("type",2);
                    intent.putExtra("shop_type",2);
                    startActivity(intent);
                    finish();
                }
            } catch (JsonParseException e1) {
                e1.printStackTrace();
            }

            // Runs in both cases, including after finish(), so the loading layout never stays up
            // over the screen.
            mScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
        }

        // A message containing the login text means the session has ended. The stored token is set
        // to "" and the phone and push preferences to null, then the sign-in screen opens. Any
        // other message is shown as it is.
        @Override
        public void onFailure(String result) {
            super.onFailure(result);
            dismissLoadingLayout();
            if (result.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            } else {
                showMessage(result);
            }

        }
    };

    /**
     * Handles the checkOrder reply sent after an address is chosen. The loading layout is not
     * touched on success, because the receiver shows none before the request.
     */
    CallBack checkCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds CheckOrderType objects
            // instead of generic maps.
            Type listType = new TypeToken<ArrayList<CheckOrderType>>() {
            }.getType();
            try {
                // The server's re-checked list replaces items, so the next submit uses its prices
                // and courier fees. is_show and the address row keep what was derived from the
                // intent's list. setOrders adds every order's pay_price onto total, so total is
                // zeroed just before; without a list (or when the re-check fails) the shown
                // orders and their total stay.
                ArrayList<CheckOrderType> checked = gson.fromJson(result, listType);
                if (checked!=null){
                    items = checked;
                    total=0;
                    setOrders(items);
                }
            } catch (JsonIOException e1) {
                e1.printStackTrace();
            }
        }

        // Same session-expiry handling as callBack: on login failure the stored credentials are
        // cleared and sign-in opens, otherwise the message is shown. items and total keep their
        // previous values.
        @Override
        public void onFailure(String result) {
            super.onFailure(result);
            dismissLoadingLayout();
            if (result.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            } else {
                showMessage(result);
            }

        }
    };
}

/*
 * Shows the user's delivery addresses in a pull-to-refresh list and lets them add or delete
 * addresses. onCreate must find the views in linkUiVar before bindListener attaches listeners to
 * them. ensureUi then builds the Addresslist from intent extras, and init registers a local
 * receiver that refreshes that list when an address-update action arrives. Deleting takes two
 * steps: delAddress stores the id and shows the confirm dialog, and btnSure sends the delete
 * request. Its callback then reloads the list from the server.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.list.Addresslist;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

/**
 * 收货地址
 */
public class AddressListActivity extends FLActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_user_address_list);
        linkUiVar();
        bindListener();
        ensureUi();
        // init runs after ensureUi, so addresslist already exists before any broadcast can call
        // refreshStart on it.
        init();

        setSwipeBackEnable(true);
    }
    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver addressBroadcastReceiver;

    private void init(){
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process; the
        // registration made below is undone in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(mContext);

        addressBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The receiver is registered only with the filter below, so only this action is
                // expected here.
                if (action.equals("jycs.fox.city.ADDRESS_UPDATE")) {
                    addresslist.refreshStart();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("jycs.fox.city.ADDRESS_UPDATE");
        broadcastManager.registerReceiver(addressBroadcastReceiver, filter);
    }
    private ImageButton btnBack;
    private PullToRefreshListView listview;
    Button btnCancel;
    Button btnSure;
    LinearLayout llayoutDialog;
    LinearLayout llayoutAddress;
    Button btnDefault;
    int type = 0;
    /**
     * flag comes from the launching intent in ensureUi (0 when absent) and is passed unchanged to
     * Addresslist.
     */
    int flag = 0;
    @Override
    public void linkUiVar() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        listview = (PullToRefreshListView) findViewById(R.id.listview);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSure = (Button) findViewById(R.id.btnSure);
        llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
        llayoutAddress = (LinearLayout) findViewById(R.id.llayoutAddress);
        btnDefault = (Button) findViewById(R.id.btnDefault);
    }

    @Override
    public void bindListener() {
        // This button and llayoutAddress both open the same add screen; neither refreshes the list
        // directly.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AddressAddActivity.class);
                startActivity(intent);
            }
        });
        llayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AddressAddActivity.class);
                startActivity(intent);
            }
        });
        // swallow clicks so they don't reach the views behind the dialog
        llayoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id holds the address from the most recent delAddress call, which is what made
                // this dialog visible.
                llayoutDialog.setVisibility(View.GONE);

                new Api(deleteCallback, mApp).delAddress(id);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, so the receiver cannot fire on this activity after
        // it is destroyed.
        broadcastManager.unregisterReceiver(addressBroadcastReceiver);
    }


    /**
     * On success the list is reloaded from the server with refreshStart rather than having the row
     * removed locally; on failure the server message is shown after the base handling.
     */
    CallBack deleteCallback = new CallBack() {
        @Override
        public void onSuccess(String t) {
            showMessage("删除收货地址成功！");
            addresslist.refreshStart();
        }

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            showMessage(strMsg);
        }
    };
    Addresslist addresslist;
    @Override
    public void ensureUi() {
        setNavbarTitleText("地址管理");
        type = getIntent().getIntExtra("type",0);
        flag = getIntent().getIntExtra("flag",0);
        // Addresslist is given this activity as a parameter, so it is built after the intent
        // extras have been read.
        addresslist = new Addresslist(listview,this,1,flag);
    }

    String id;
    /**
     * Public, so code holding this activity can start a deletion; it only records the id and opens
     * the confirmation, and nothing is sent until btnSure is pressed.
     */
    public void delAddress(String addressId){
        id = addressId;
        llayoutDialog.setVisibility(View.VISIBLE);
    }
}

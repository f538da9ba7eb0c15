/*
 * Lists the user's withdrawal accounts and lets them delete one after confirming in an overlay
 * dialog. onResume creates a new AliList each time, using the launching intent's flag, so the list
 * reloads whenever the screen becomes visible again. A global broadcast receiver can also rebuild
 * the list. delbank stores the account id and shows the dialog; btnSure sends delAlipay, and
 * deleteCallback then refreshes aliList. showEmpty and disshowEmpty switch between the empty-state
 * view and the list container.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.list.AliList;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

/**
 * 提现账号
 */
public class AliListActivity extends FLActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_list);
        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(true);


        // Unlike AddressListActivity, this receiver is registered on the activity for global
        // broadcasts, not with LocalBroadcastManager, and is removed in onDestroy. The local
        // ALI_ADD that BankAlipayActivity sends does not reach it; onResume rebuilds the list.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("jycs.fox.city.ALI_ADD")) {
                    // This rebuild uses the two-argument constructor, without the flag that
                    // onResume passes.
                    aliList = new AliList(listView,AliListActivity.this);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("jycs.fox.city.ALI_ADD");
        // The receiver is registered on the activity context, so it must be removed with
        // unregisterReceiver in onDestroy; otherwise Android reports a leaked receiver.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private PullToRefreshListView listView;
    LinearLayout llayoutList;
    LinearLayout includEmpty;
    TextView textEmpty;
    Button btnCancel;
    Button btnSure;
    LinearLayout llayoutDialog;

    BroadcastReceiver broadcastReceiver;


    @Override
    public void linkUiVar() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
        textEmpty = (TextView) findViewById(R.id.textEmpty);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSure = (Button) findViewById(R.id.btnSure);
        llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
    }
    @Override
    public void bindListener() {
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
                // id is the account from the latest delbank call, the call that made this dialog
                // visible.
                llayoutDialog.setVisibility(View.GONE);

                new Api(deleteCallback, mApp).delAlipay(id);
            }
        });
    }

    /**
     * aliList is assigned in onResume, which runs before the user can reach the dialog, so
     * refreshStart has a list to act on.
     */
    CallBack deleteCallback = new CallBack() {
        @Override
        public void onSuccess(String t) {
            showMessage("删除成功！");
            aliList.refreshStart();
        }

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            showMessage(strMsg);
        }
    };

    @Override
    public void ensureUi() {
        setNavbarTitleText("提现信息管理");
    }
    int flag = 0;
    @Override
    protected void onResume() {

        super.onResume();
        // The flag is read again on every resume and defaults to 0 when the extra is missing.
        flag = getIntent().getIntExtra("flag",0);
        // Each resume replaces the previous AliList, for example when the user returns from an add
        // screen.
        aliList = new AliList(listView,this,flag);
    }
    String id;
    public void delbank(String accountId){
        id = accountId;
        llayoutDialog.setVisibility(View.VISIBLE);
    }
    AliList aliList;
    /**
     * showEmpty and disshowEmpty always set the two containers to opposite states, so exactly one
     * of them is visible.
     */
    public void showEmpty(){
        includEmpty.setVisibility(View.VISIBLE);
        llayoutList.setVisibility(View.GONE);
    }
    public void disshowEmpty(){
        includEmpty.setVisibility(View.GONE);
        llayoutList.setVisibility(View.VISIBLE);
    }
}

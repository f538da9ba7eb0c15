/*
 * Asks the server, once on creation, whether the user has submitted authentication, and keeps the
 * parsed reply so the submit button can branch on its flag. A local broadcast receiver is
 * registered in onCreate and removed in onDestroy; it closes the screen when the USER_AUTH action
 * arrives. Two more buttons open other activities. The failure callback clears the stored login
 * preferences and opens sign-in when the error text mentions login.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class DescActivity extends FLActivity {
    WebView webview;
    Button btnSub;

    Button btnCancal, btnSure;
    /**
     * Stays null until callBack.onSuccess parses a reply, so taps on btnSub before then do
     * nothing.
     */
    UserResponse userResponse;
    LinearLayout includeTip;
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_add_maker);
        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(false);

        broadcastManager = LocalBroadcastManager.getInstance(mContext);

        // The receiver only ever sees intents that passed the filter below, so getAction() carries
        // the USER_AUTH action that the equals check tests.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                if (intent.getAction().equals("jycs.fox.city.USER_AUTH")) {
                    finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jycs.fox.city.USER_AUTH");
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; without it the LocalBroadcastManager
        // keeps holding the receiver after the activity is destroyed.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void linkUiVar() {
        webview = (WebView) findViewById(R.id.webview);
        btnSub = (Button) findViewById(R.id.btnSub);

        btnCancal = (Button) findViewById(R.id.btnCancal);
        btnSure = (Button) findViewById(R.id.btnSure);
        includeTip = (LinearLayout) findViewById(R.id.includeTip);

    }

    @Override
    public void bindListener() {
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags 0 to 3 act. For example, 0 shows the tip overlay and 1 shows a
                // message and opens AuthPayActivity. Any other value is ignored without feedback.
                if (userResponse != null) {
                    if (userResponse.flag == 0) {
                        includeTip.setVisibility(View.VISIBLE);
                    } else if (userResponse.flag == 1) {
                        showMessage("已提交认证信息");
                        Intent intent = new Intent(mContext, AuthPayActivity.class);
                        startActivity(intent);
                    } else if (userResponse.flag == 2) {
                        showMessage("信息审核中");
                    } else if (userResponse.flag == 3) {
                        showMessage("审核通过");
                    }
                }

            }
        });
        includeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay hides it again, undoing the flag 0 case.
                includeTip.setVisibility(View.GONE);
            }
        });
        btnCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddJianActivity.class);
                startActivity(intent);
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddJian2Activity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("加入荐客");
        // The reply arrives in callBack, which fills userResponse and dismisses the loading
        // layout.
        new Api(callBack, mApp).isSubmitAuth();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(String result) {

            Gson gson = new Gson();
            try {
                // If the JSON is malformed, the stack trace is printed and userResponse keeps its
                // previous value, null on first load, leaving btnSub inert.
                userResponse = gson.fromJson(result, UserResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String errorMsg) {
            super.onFailure(errorMsg);
            dismissLoadingLayout();
            // When the error mentions login (登录), the token is reset to an empty string, phone and
            // push keys are set to null, and sign-in is started on top of this screen without
            // finishing it.
            if (errorMsg.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent inLogin = new Intent();
                inLogin.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(inLogin);
            } else {
                showMessage(errorMsg);
            }
        }
    };
}

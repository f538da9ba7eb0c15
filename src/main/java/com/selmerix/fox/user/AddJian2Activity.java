/*
 * Sends the phone number typed into editDesc to submitRecommend behind a loading layer and closes
 * the page when the reply parses. A local USER_AUTH broadcast, registered in onCreate and
 * unregistered in onDestroy, also closes it. A failure whose message contains 登录 is treated as an
 * expired session: the stored token, phone and push preferences are cleared and the sign-in page
 * opens. Any other failure is shown as a toast.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

/**
 * 向荐客申请享福码
 *
 * Asks a recommender, by his phone number, for his code. The page closes once the answer
 * parses, or when a USER_AUTH broadcast arrives.
 */
public class AddJian2Activity extends FLActivity {
    Button btnSub;
    EditText editDesc;
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver broadcastReceiver;
    MsgType msgType;
    UserResponse userResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_add_maker3);
        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(true);
        /*
         * 注册广播接受者
         */
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Registered through LocalBroadcastManager, so only broadcasts sent in this process
        // through the same manager reach it.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("jycs.fox.city.USER_AUTH")) {
                    //收到认证广播，关闭当前页面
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
        // Pairs with the registration in onCreate. Without it the manager would keep the receiver,
        // and with it this finished activity, referenced.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void linkUiVar() {
        btnSub = (Button)findViewById(R.id.btnSub);
        editDesc = (EditText)findViewById(R.id.editDesc);
    }

    @Override
    public void bindListener() {
        btnSub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recommender's number is trimmed but not checked, so an empty one is still
                // sent.
                String tel = editDesc.getText().toString().trim();
                // The keyboard is hidden before the loading layer covers the page.
                hideSoftInput(editDesc);
                showLoadingLayout("正在提交，请稍后...");
                new Api(submitCallBack,mApp).submitRecommend(tel);
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("立即加入荐客");
    }

    /**
     * Stores the user info and hides the loading layer even when parsing fails. On failure the
     * tips layout's retry button calls info() again with this same callback, so each failed retry
     * offers another one.
     */
    CallBack infoCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                userResponse = gson.fromJson(response, UserResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            showTipsLayout("连接失败", strMsg, "重试", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoadingLayout();
                    showLoadingLayout("努力加载中...");
                    new Api(infoCallBack,mApp).info();
                }
            });
        }
    };


    CallBack submitCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // Only a JsonSyntaxException keeps the page open. An empty body parses to null
                // without throwing and still counts as sent.
                msgType = gson.fromJson(response, MsgType.class);
                showMessage("发送成功");
                finish();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Runs on both paths, so the layer is hidden even after finish.
            dismissLoadingLayout();
        }
        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            dismissLoadingLayout();
            if(strMsg.contains("登录")){
                showMessage("登录状态失效，请重新登录");
                // The token becomes an empty string, while phone and push are set to null.
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                // This page stays on the stack behind the sign-in page.
                mActivity.startActivity(intent);
            }else{
                showMessage(strMsg);
            }
        }
    };

    @Override
    protected void onResume() {
        // Adds nothing to the base class.
        super.onResume();
    }
}

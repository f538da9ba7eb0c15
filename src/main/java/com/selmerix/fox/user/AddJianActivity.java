/*
 * Loads the user's auth state when the page opens. Submitting sends the entered code to
 * verifyAccountCode, and the answer is routed using that auth state. The two requests are
 * independent: if the verification answer comes back before the auth state, userResponse is still
 * null and the reply only hides the loading layer. Both callbacks handle a failure whose message
 * contains 登录 in the same way, clearing the stored token, phone and push preferences and opening
 * the sign-in page. A local USER_AUTH broadcast closes the page.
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
 * 输入邀请码
 *
 * Verifies an account code, then decides where to go using the auth state fetched when the
 * page opens.
 */
public class AddJianActivity extends FLActivity {
    Button btnSub;
    EditText editDesc;
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver broadcastReceiver;
    /**
     * Last parsed verification answer. Its r_uuid is forwarded to AuthActivity.
     */
    MsgType msgType;
    /**
     * Null until authStateCallBack parses a reply.
     */
    UserResponse userResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_add_maker2);
        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(true);
        /*
         * 注册广播接受者
         */
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Only broadcasts sent through the same LocalBroadcastManager in this process arrive here.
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
        // Pairs with the registration in onCreate, so the manager does not keep this finished
        // activity referenced.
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
                // Trimmed but not checked, so an empty code is still sent.
                String code = editDesc.getText().toString().trim();
                hideSoftInput(editDesc);
                showLoadingLayout("正在提交，请稍后...");
                // verifyCallBack hides the loading layer on both success and failure.
                new Api(verifyCallBack,mApp).verifyAccountCode(code);
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("立即加入荐客");
        // Fills userResponse. verifyCallBack reads its flag to decide where a verified code leads.
        new Api(authStateCallBack,mApp).isSubmitAuth();
    }

    CallBack authStateCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // A parse error leaves userResponse as it was, which is null on the first load.
                userResponse = gson.fromJson(response, UserResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
        }
        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            dismissLoadingLayout();
            // Treated as an expired session: credentials are cleared and the sign-in page is
            // opened on top of this one.
            if(strMsg.contains("登录")){
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            }else{
                showMessage(strMsg);
            }
        }
    };


    CallBack verifyCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // A parse error keeps the previous msgType. On the first submit that is null, so
                // flag 0 then opens nothing; after an earlier successful submit, the older r_uuid
                // is used.
                msgType = gson.fromJson(response, MsgType.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if(userResponse!=null){
                // flag 0 opens AuthActivity (once the verification parsed) and 1 opens
                // AuthPayActivity. 2 shows the under-review toast and 3 the approved toast. Any
                // other value does nothing.
                if(userResponse.flag == 0 && msgType != null){
                    //查看auth的相关参数
                    Intent intent = new Intent(mContext,AuthActivity.class);
                    // AuthActivity reads the verification's r_uuid under this key.
                    intent.putExtra("r_uuid", msgType.r_uuid);
                    startActivity(intent);
                }else if(userResponse.flag == 1){
                    //确认账户信息
                    Intent intent = new Intent(mContext,AuthPayActivity.class);
                    // Unlike the flag 0 branch, this needs no parsed verification and passes no
                    // extras.
                    startActivity(intent);
                }else if(userResponse.flag ==2){
                    showMessage("信息审核中");
                }else if(userResponse.flag ==3){
                    showMessage("审核通过");
                }
            }
            // Runs after routing on every success path, including when userResponse is null.
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            dismissLoadingLayout();
            // Same session handling as authStateCallBack: the token is set to an empty string, and
            // phone and push are set to null.
            if(strMsg.contains("登录")){
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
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

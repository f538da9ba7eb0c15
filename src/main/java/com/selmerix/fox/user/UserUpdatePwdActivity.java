/*
 * Screen that changes the account password using an SMS verification code. onCreate looks up the
 * views, attaches the click handlers, then loads the stored phone number in ensureUi. The "get
 * code" link requests a code for that number and disables itself; callbackForcode shows the
 * server's message and starts a 60-second countdown that re-enables the link. The reset button
 * checks the input and submits it, and callback_reset reports the result and closes the screen.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class UserUpdatePwdActivity extends FLActivity {

    LinearLayout llayoutDialog;
    EditText editCode, editPhone, editPwd, editPwdAgain;
    Button btnResetpwd, btnsure;
    TextView textGetcode;

    /**
     * Loaded from preferences in ensureUi rather than from editPhone, and read by both click
     * handlers for their length checks.
     */
    String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_user_pwd_update);

        // Views must be looked up before bindListener attaches handlers to them, and ensureUi sets
        // phone, which the handlers read.
        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(true);
    }


    @Override
    public void linkUiVar() {

        btnResetpwd = (Button) findViewById(R.id.btnResetpwd);
        textGetcode = (TextView) findViewById(R.id.textGetcode);

        editPhone = (EditText) findViewById(R.id.editPhone);
        editPwd = (EditText) findViewById(R.id.editPwd);
        editPwdAgain = (EditText) findViewById(R.id.editPwdAgain);
        editCode = (EditText) findViewById(R.id.editCode);

    }


    @Override
    public void bindListener() {


        textGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored number must be exactly 11 characters; an empty value gets its own
                // message before the length check.
                if (phone.length() == 0) {

                    showMessage("请输入手机号！");

                } else if (phone.length() != 11) {

                    showMessage("请输入正确的手机号");

                } else {

                    new Api(callbackForcode, mApp).getCode(phone,1);
                    // Disabled until a callback runs, so repeated taps cannot send several
                    // requests; onFailure or the countdown's onFinish turns it back on.
                    textGetcode.setEnabled(false);
                }
            }
        });


        btnResetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pwd = editPwd.getText().toString();
                String pwdAgain = editPwdAgain.getText().toString();
                String code = editCode.getText().toString();

                // Checks run in order, and only the first one that fails shows its message; for
                // example, "abc12" (5 characters) is rejected as too short before it is compared
                // with the confirmation field.
                if (phone.length() == 0) {
                    showMessage("请输入注册的手机号!");
                } else if (pwd.length() == 0) {
                    showMessage("请输入新密码");
                } else if (pwd.length() < 6) {
                    showMessage("登录密码位数大于6位");
                } else if (!TextUtils.equals(pwd, pwdAgain)) {
                    showMessage("请输入相同的密码！");
                } else if (code.length() == 0) {
                    showMessage("请输入验证码");
                } else {
                    // The keyboard is hidden and the loading layout covers the form until
                    // callback_reset dismisses it.
                    hideSoftInput(editPhone);
                    showLoadingLayout("正在提交，请稍后...");
                    new Api(callback_reset, mApp).updatePwd(pwd, pwdAgain, code);
                }

            }
        });

    }

    @Override
    public void ensureUi() {

        setNavbarTitleText("密码修改");
        phone = mApp.getPreference("local.jycs.fox.phone");

    }


    public void msgSent() {

        // The timer runs for 60000 ms with a tick every 1000 ms; a tick at 59999 ms left shows 59
        // after integer division.
        new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                textGetcode.setText("重新发送" + " (" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {

                textGetcode.setText("重新发送");
                textGetcode.setEnabled(true);
            }
        }.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    CallBack callbackForcode = new CallBack() {
        @Override
        public void onSuccess(String response) {

            Gson gson = new Gson();
            try {
                MsgType msgType = gson.fromJson(response, MsgType.class);
                // A parsed message from the server is preferred, and the fixed text is the
                // fallback.
                if (msgType != null && msgType.message != null) {
                    showMessage(msgType.message);
                } else {
                    showMessage("短信发送成功,请注意查收");
                }
                // The countdown starts only when the response parses; a JsonSyntaxException skips
                // it.
                msgSent();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            showAlert(strMsg);
            // Re-enabled at once so the user can ask for another code.
            textGetcode.setEnabled(true);
        }
    };

    CallBack callback_reset = new CallBack() {
        @Override
        public void onSuccess(String response) {

            Gson gson = new Gson();
            try {
                MsgType msgType = gson.fromJson(response, MsgType.class);
                if (msgType != null && msgType.message != null) {
                    showMessage(msgType.message);
                } else {
                    showMessage("密码修改成功");
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // The screen closes after a successful reply whether or not the response parsed.
            mActivity.finish();
            dismissLoadingLayout();

        }

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            // The screen stays open so the form can be corrected and sent again.
            showMessage(strMsg);
            dismissLoadingLayout();
        }
    };
}

/*
 * Collects a name, email and ID number, plus up to three uploaded images, for real-name
 * verification and submits them. Each image button sets slot and opens the image dialog. The
 * dialog callback keeps the picked bitmap and uploads the file. uploadCallback reads the server's
 * path into the field for the current slot and shows the preview. btnSub checks the three text
 * fields, then sends them with the three paths and r_uuid, which ensureUi reads from the intent.
 * On success the screen opens AuthPayActivity, broadcasts USER_AUTH and closes.
 */
package com.selmerix.fox.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

/**
 * 实名认证
 */
public class AuthActivity extends FLActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_user_auth);
        linkUiVar();
        bindListener();
        ensureUi();

        setSwipeBackEnable(true);
    }

    EditText editName;
    EditText editEmail;
    EditText editNo;
    ImageView image3;
    ImageView image2;
    ImageView image1;
    Button btnOne;
    Button btnTwo;
    Button btnThree;
    Button btnSub;

    @Override
    public void linkUiVar() {
        editName = (EditText) findViewById(R.id.editName);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editNo = (EditText) findViewById(R.id.editNo);
        image3 = (ImageView) findViewById(R.id.image3);
        image2 = (ImageView) findViewById(R.id.image2);
        image1 = (ImageView) findViewById(R.id.image1);


        btnOne = (Button) findViewById(R.id.btnOne);
        btnTwo = (Button) findViewById(R.id.btnTwo);
        btnThree = (Button) findViewById(R.id.btnThree);
        btnSub = (Button) findViewById(R.id.btnSub);
    }

    @Override
    public void bindListener() {
        // slot is read only when an upload finishes. Tapping a second button before the first
        // upload returns sends that result to the later slot.
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slot = 1;
                BuildImageDialog(mContext, imageDialogCallback);
            }
        });
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slot = 2;
                BuildImageDialog(mContext, imageDialogCallback);
            }
        });
        btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slot = 3;
                BuildImageDialog(mContext, imageDialogCallback);
            }
        });
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString().trim();
                String email = editEmail.getText().toString().trim();
                String idNo = editNo.getText().toString().trim();

                // The fields are checked in the order name, email, ID number; the first empty one
                // stops the submission with its own message. Image paths are not checked, so any
                // slot that was never uploaded is sent as null.
                if (TextUtils.isEmpty(name)) {
                    showMessage("请填写姓名");
                    return;
                } else if (TextUtils.isEmpty(email)) {
                    showMessage("请填写邮箱");
                    return;
                } else if (TextUtils.isEmpty(idNo)) {
                    showMessage("请填写身份证号码");
                    return;
                }

                hideSoftInput(editEmail);
                showLoadingLayout("正在提交，请稍后...");
                // The argument order differs from the input order: idNo comes before email.
                new Api(submitCallback, mApp).userAuth(name, idNo, email, path1, path2, path3,r_uuid);
            }
        });
    }

    CallBack submitCallback = new CallBack() {
        @Override
        public void onSuccess(String t) {
            // The loading layout is dismissed in both callbacks, so it never stays over the screen
            // after a reply.
            dismissLoadingLayout();
            showMessage("提交成功");
            // startActivity, then the USER_AUTH broadcast, then finish, which removes this screen
            // so going back skips it.
            Intent intent = new Intent();
            intent.setClass(mContext,AuthPayActivity.class);
            startActivity(intent);
            sendBroadcast("jycs.fox.city.USER_AUTH");
            finish();
        }

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            dismissLoadingLayout();
            showMessage(strMsg);
        }
    };
    // which image slot (1-3) the next upload fills
    int slot = 1;
    /**
     * Each path stays null until an upload for its slot succeeds; a later upload to the same slot
     * overwrites it.
     */
    String path1;
    String path2;
    String path3;
    CallBack imageDialogCallback = new CallBack() {
        @Override
        public void onSuccess(String path) {
            // The picked bitmap is only kept here; it is shown only after the upload returns a
            // path. "320x200" is passed to upload unchanged.
            bitmap = (Bitmap) getExtra();
            new Api(uploadCallback, mApp).upload(path,"320x200");
        }
    };
    /**
     * bitmap is shared between the two callbacks and set to null once it is shown; a second pick
     * before the first upload returns replaces it.
     */
    Bitmap bitmap ;
    CallBack uploadCallback = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // Example: with slot 2 and a reply that holds a path, path2 takes that path and
                // image2 shows the bitmap. If the reply has no path, or the JSON fails to parse,
                // nothing changes and the exception is only printed.
                MsgType msgType = gson.fromJson(response,MsgType.class);
                if (slot==1){
                    if (msgType!=null && msgType.path!=null){
                        image1.setImageBitmap(bitmap);
                        path1 = msgType.path;
                        bitmap = null;
                        image1.setVisibility(View.VISIBLE);
                    }
                }else if (slot ==2){
                    if (msgType!=null && msgType.path!=null){
                        image2.setImageBitmap(bitmap);
                        path2 = msgType.path;
                        bitmap = null;
                        image2.setVisibility(View.VISIBLE);
                    }
                }else if (slot ==3){
                    if (msgType!=null && msgType.path!=null){
                        image3.setImageBitmap(bitmap);
                        path3 = msgType.path;
                        bitmap = null;
                        image3.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String strMsg) {
            // An upload failure goes only to the base handler, with no message shown here, so the
            // slot keeps its previous path and preview.
            super.onFailure(strMsg);
        }
    };

    @Override
    public void ensureUi() {
        setNavbarTitleText("实名认证");
        // r_uuid is null when the launching intent has no such extra, and it is sent to userAuth
        // as it is.
        r_uuid = getIntent().getStringExtra("r_uuid");
    }

    String r_uuid;

    @Override
    protected void onResume() {
        super.onResume();
    }
}

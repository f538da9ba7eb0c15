/*
 * Shows a name and a code passed in through the "name" and "tel" intent extras. Its one button
 * opens AuthPayActivity with a type extra of 1. A local receiver registered in onCreate and
 * removed in onDestroy finishes the screen when the USER_AUTH action arrives.
 */
package com.selmerix.fox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmerix.fox.R;
import com.selmerix.fox.widget.FLActivity;

public class JianDateActivity extends FLActivity {
    TextView textName, textInfo;
    Button btnSignin;
    String name;
    String tel;

    LocalBroadcastManager broadcastManager;
    BroadcastReceiver broadcastReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_jian_date);

        linkUiVar();

        bindListener();

        ensureUi();

        setSwipeBackEnable(false);

        broadcastManager = LocalBroadcastManager.getInstance(mContext);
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
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void linkUiVar() {
        textName = (TextView) findViewById(R.id.textName);
        textInfo = (TextView) findViewById(R.id.textInfo);
        btnSignin = (Button) findViewById(R.id.btnSignin);
    }

    @Override
    public void bindListener() {
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AuthPayActivity.class);
                // DescActivity starts AuthPayActivity without this extra.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("享福气");
        tel = getIntent().getStringExtra("tel");
        name = getIntent().getStringExtra("name");
        // The tel extra is appended after the label exactly as received.
        textInfo.setText("享福码：" + tel);
        // TextUtils.isEmpty is true for both null and "", so the name row is hidden when the extra
        // is absent or empty.
        if (!TextUtils.isEmpty(name) && name.length() > 0) {
            textName.setText(name);
        } else {
            textName.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}

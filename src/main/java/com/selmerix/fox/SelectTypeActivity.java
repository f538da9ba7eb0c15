/*
 * Lets the user pick one of two selection types and records it. The country button stores "2" and
 * the city button stores "1" under the SELECTTYPE preference, then both send the same broadcast.
 * The main screen is started only when the launching intent's type is 0; in every case the screen
 * then closes. Swiping back is turned off.
 */
package com.selmerix.fox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selmerix.fox.widget.FLActivity;

public class SelectTypeActivity extends FLActivity {
    Button btnCountry, btnCity;
    ImageView imageCountry, imageCity;

    int type = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_select);

        linkUiVar();
        bindListener();
        ensureUi();
		// With swipe-back off, the screen is left only through one of the two buttons or the
		// system back key.
		setSwipeBackEnable(false);
    }
    @Override
	public void linkUiVar() {
    	imageCountry = (ImageView) findViewById(R.id.imageCountry);
    	imageCity = (ImageView) findViewById(R.id.imageCity);
		btnCity = (Button) findViewById(R.id.btnCity);
		btnCountry = (Button) findViewById(R.id.btnCountry);
	}

	@Override
	public void bindListener() {
		// type 为 0 时，选择后打开主页
		btnCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mApp.setPreference("local.jycs.fox.SELECTTYPE", "2");
				// The preference is written before the broadcast is sent, and both buttons use the
				// same action string.
				sendBroadcast("jycs.fox.city." + "SELECTTYPE");
				// type comes from ensureUi and is 0 when the extra is missing, so only then is
				// MainActivity opened; otherwise finish returns to the caller.
				if(type ==0){
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		btnCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mApp.setPreference("local.jycs.fox.SELECTTYPE", "1");
				sendBroadcast("jycs.fox.city." + "SELECTTYPE");
				if(type ==0){
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("");
		type = getIntent().getIntExtra("type", 0);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}

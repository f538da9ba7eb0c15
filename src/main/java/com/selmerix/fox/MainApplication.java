package com.selmerix.fox;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mslibs.api.BaseApi;
import com.selmerix.fox.utils.Preferences;
import com.selmerix.fox.widget.onReceiveLocationListener;

/**
 * The application: local preferences, the login token and one-shot location requests.
 */
public class MainApplication extends Application {

	private SharedPreferences mPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 接口地址
		BaseApi.Client.setBaseUrl(getString(R.string.api_url));
	}

	/**
	 * @return the stored value, or null when the key is not set
	 */
	public String getPreference(String key) {
		return mPreferences.getString(key, null);
	}

	/**
	 * Stores value under key; a null value removes the key.
	 */
	public void setPreference(String key, String value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.apply();
	}

	public String getToken() {
		return getPreference(Preferences.LOCAL.TOKEN);
	}

	public boolean isLogged() {
		return !TextUtils.isEmpty(getToken());
	}

	/**
	 * 定位一次: a GPS or network fix goes to onReceiveLocation, any other result to
	 * onReceiveError with its location type.
	 */
	public void requestLocation(final onReceiveLocationListener listener) {
		final LocationClient client = new LocationClient(getApplicationContext());
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				int type = location == null ? BDLocation.TypeCriteriaException : location.getLocType();
				if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
					listener.onReceiveLocation(location);
				} else {
					listener.onReceiveError(type);
				}
			}
		});
		client.start();
	}
}

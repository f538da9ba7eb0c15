// Stand-in for Baidu's location SDK (com.baidu.location), which can't be had here. The fix comes
// from Android's own LocationManager: its last known location from the gps, network or passive
// provider, else a BDLocation of type TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts the client; one result reaches the listeners on the main looper. */
	public void start() {
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	/** Asks for one more result; 0 when it is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(deliver);
		return 0;
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			for (String provider : PROVIDERS) {
				Location fix;
				try {
					fix = manager.getLastKnownLocation(provider);
				} catch (SecurityException | IllegalArgumentException e) {
					// Location permission not granted, or no such provider on this device.
					continue;
				}
				if (fix != null) {
					int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
							? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
					return new BDLocation(type, fix.getLatitude(), fix.getLongitude());
				}
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
	}
}

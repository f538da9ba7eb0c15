package com.selmerix.fox.widget;

import com.baidu.location.BDLocation;

/**
 * 接收定位结果回调
 */
public abstract class onReceiveLocationListener {

	
	/**
	 * 接收定位成功
	 * @param bdLocation
	 */
	public abstract void onReceiveLocation(BDLocation bdLocation);
	
	
	/**
	 * 接收定位失败
	 * @param errnum
	 */
	public abstract void onReceiveError(int errnum);
	
}

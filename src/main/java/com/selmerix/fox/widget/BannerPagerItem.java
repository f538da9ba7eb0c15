/*
 * Shows one banner image and handles taps on it. reload(Object) is the entry point: it stores the
 * data, attaches the click listener and draws the image. The type given to the constructor chooses
 * the placeholder and scale in ensureUi and the destination in the click handler. Types 1 and 4
 * open a web link or a goods page, type 2 opens an event page by id, and type 3 only shows the
 * image.
 */
package com.selmerix.fox.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selmerix.fox.R;
import com.selmerix.fox.event.EventViewActivity;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopCountryViewActivity;
import com.selmerix.fox.type.HomeBanner;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.mslibs.widget.CPagerItem;

/**
 * homeBanner pager item
 */
public class BannerPagerItem extends CPagerItem {
	private String TAG = "BannerPagerItem";
	private Object data;

	ImageView imgBanner;

	int type;

	/**
	 * The view is inflated and linked here, but no listener or image is set until reload(Object)
	 * supplies data.
	 */
	public BannerPagerItem(Activity activity, Context context, int type) {
		super(activity, context);
		this.type = type;
		setContentView(R.layout.widget_banner_item);
		linkUiVar();
	}

	@Override
	public void linkUiVar() {
		imgBanner = (ImageView) findViewById(R.id.imgBanner);
	}

	@Override
	public void bindListener() {
		imgBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The data must be a HomeBanner, or this cast throws when the banner is tapped.
				HomeBanner item = (HomeBanner) data;

				// An empty or null content makes the tap do nothing for types 1 and 4, before the
				// item type is even checked.
				if (type == 1 || type == 4) {
					if (item.content == null || item.content.length() <= 0)
						return;
					if (item.type == 1) {
						// Only http and https links are opened; any other content for item type 1
						// is ignored.
						if (item.content.startsWith("http://") || item.content.startsWith("https://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.content));
							// If starting the view activity throws, for example because no app can
							// open the link, the error is printed and the tap is dropped.
							try {
								mActivity.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (item.type == 2) {
						// content holds the goods uuid here; categories other than 1 or 2 do
						// nothing.
						if (item.category == 1) {
							Intent intent = new Intent();
							intent.setClass(mActivity, ShopCityViewActivity.class);
							// The goods page reads the uuid under the key "uuid", so both pages
							// must use this exact key.
							intent.putExtra("uuid", item.content);
							mActivity.startActivity(intent);
						} else if (item.category == 2) {
							Intent intent = new Intent();
							intent.setClass(mActivity, ShopCountryViewActivity.class);
							intent.putExtra("uuid", item.content);
							mActivity.startActivity(intent);
						}
					}

				} else if (type == 2) {
					// 优惠活动
					Intent intent = new Intent(mContext, EventViewActivity.class);
					// Type 2 sends the banner id, not its content, so it works even when content
					// is empty.
					intent.putExtra("id", item.id);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void reload() {

	}

	/**
	 * Sets the data before binding and drawing, because both read the data field.
	 */
	public void reload(Object d) {
		data = d;
		bindListener();
		ensureUi();
	}

	@Override
	public void ensureUi() {
		HomeBanner item = (HomeBanner) data;
		// Types 1 to 3 draw the same way; any type outside 1 to 4 leaves the image view unchanged.
		if (type == 1) {
			ImageLoaderUtil.setImage(imgBanner, item.image, R.mipmap.default_image298);
			imgBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else if (type == 2) {
			ImageLoaderUtil.setImage(imgBanner, item.image, R.mipmap.default_image298);
			imgBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else if (type == 3) {
			ImageLoaderUtil.setImage(imgBanner, item.image, R.mipmap.default_image298);
			imgBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else if (type == 4) {
			// Type 4 uses a different placeholder and stretches the image to fill the view instead
			// of cropping it.
			ImageLoaderUtil.setImage(imgBanner, item.image, R.mipmap.default_image484);
			imgBanner.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		// Reads the default display's metrics into a new DisplayMetrics and returns its width in
		// pixels.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

}

/*
 * Hosts the app's five bottom tabs and a share panel laid over them, both driven by local
 * broadcasts. On a first start it sends the user to the type chooser. Otherwise onCreate builds
 * the tabs, registers one receiver for eight actions, binds push unless the server has confirmed
 * it, and wires the panel buttons. The share broadcasts fill the shared fields shareType,
 * shopViewType, url and share, then show the panel. The panel buttons call share(), which picks a
 * showShare overload from those fields. A pending "msg" preference opens the message list, both on
 * create and on a new intent.
 */
package com.selmerix.fox;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.tab.TabCartActivity;
import com.selmerix.fox.tab.TabHomeActivity;
import com.selmerix.fox.tab.TabMyActivity;
import com.selmerix.fox.tab.TabOrderActivity;
import com.selmerix.fox.tab.TabSortActivity;
import com.selmerix.fox.type.CityListType;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.MsgLIstActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.utils.SystemUtils;
import com.selmerix.fox.utils.TableOperate;
import com.selmerix.fox.utils.Utils;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;
import com.mslibs.utils.ImageUtils;
import com.mslibs.utils.NotificationsUtil;

import java.util.Hashtable;

/**
 * 主框架
 * 
 * 
 */
public class MainActivity extends TabActivity {
	/**
	 * Stays null until onCreate assigns it, so the guard below fires only if initialisation runs a
	 * second time on the same instance.
	 */
	private TabHost mTabHost;
	public Activity mActivity;
	/**
	 * The application object, cast once in onCreate. The receiver and both callbacks use it for
	 * preferences and the token, so it must be set before the receiver is registered.
	 */
	MainApplication mainApp;

    // ****ShareSDK 
    String url ="";
    /**
     * Share panel views, looked up in initView. The receiver and share() read them, so they need
     * initView to have run.
     */
    LinearLayout includeShare,llayoutWeixin,llayoutFriend,llayoutQQ,llayoutQzone,llayoutCopy ,
            llayoutCode,llayoutSina,llayoutMsg;
    Button btnShareCancal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First start: the shopping type is chosen first; its chooser (type 0) then opens the tabs.
		if (((MainApplication) getApplication()).getPreference("local.jycs.fox.SELECTTYPE") == null) {
			// finish plus return skips everything below, so broadcastManager stays null; onDestroy
			// checks for that.
			startActivity(new Intent(this, SelectTypeActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);

		mActivity = this;

		if (mTabHost != null) {
			throw new IllegalStateException("Trying to intialize already initializd TabHost");
		}

		// getTabHost needs the layout set just above, which supplies the TabHost that initTabHost
		// fills.
		mTabHost = this.getTabHost();
		mainApp = (MainApplication)getApplication();
		initTabHost();

		// A local broadcast manager delivers only intents sent inside this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Each action maps to one branch; an action outside the filter below never reaches
				// this receiver.
				if (intent.getAction().equals("jycs.fox.city.CART_GO")) {
					setCart();
				} else if (intent.getAction().equals("jycs.fox.city.ORDER_GO")) {
					setOrder();
				} else if (intent.getAction().equals("jycs.fox.city.HOME_GO")) {
					setHome();
				} else if (intent.getAction().equals("jycs.fox.city.PUSHONBIND")) {
                    // Sends the push user and channel ids with the login token. On success
                    // callbackpush stores "1", which stops the check before initView from binding
                    // again on later starts.
                    String user_id = intent.getStringExtra("intent.health.push.userid");
                    String channel_id = intent.getStringExtra("intent.health.push.channelid");
                    new Api(callbackpush, mainApp).updatePush(user_id, channel_id, mainApp.getToken());
				}else  if (intent.getAction().equals("jycs.fox.city.Share")) {
                    // share = 0 marks a plain link share, so share() turns url into a QR code
                    // bitmap for the picture.
                    shareType = (ShareType) intent.getSerializableExtra("shareType");
                    share=0;
					url = intent.getStringExtra("url");
                    is_open=true;
                    includeShare.setVisibility(View.VISIBLE);
                } else  if (intent.getAction().equals("jycs.fox.city.SHARE_SHOP")) {

					shareType = (ShareType) intent.getSerializableExtra("shareType");
					shopViewType = (ShopCityViewType) intent.getSerializableExtra("shopViewType");

					if(!TextUtils.isEmpty(shopViewType.picsArr.get(0)))
					{
						// A one-element array lets the anonymous callback store its bitmap in a
						// field that share() reads later.
						markedPicture=new Bitmap[1];

						getMetricsDensity();

						// The image loads asynchronously, so markedPicture[0] stays null until onLoaded
						// runs. A share tapped earlier falls back to the picture URL.
						AsyncImageUtils.loadUrlDrawable(getBaseContext(),shopViewType.picsArr.get(0), new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
								// A failed load leaves the slot null, and share() then sends the
								// picture URL instead.
								if(loadedBitmap!=null)
								{
									Bitmap bmpfox = AsyncImageUtils.readBitMap(getBaseContext(), R.mipmap.auth_shop3);
									// The downloaded picture is merged with the auth_shop3 overlay
									// image to make the picture used for shops.
									markedPicture[0] = Validate.mergeBitmap(loadedBitmap,bmpfox);
								}
							}
						});
					}else
						imageGone.setImageResource(R.mipmap.personal_defaulthead);

					type = intent.getIntExtra("type", 0);
					// share = 1 selects the shop branch in share() and tells SHARE_SUCCESS to
					// report a share count for this shop.
					share = 1;
					url = intent.getStringExtra("url");
					is_open = true;
					includeShare.setVisibility(View.VISIBLE);
				}else  if (intent.getAction().equals("jycs.fox.city.USERSIGNIN")) {
					// Signing in binds push again, even if it was bound before.
					initialPush();
				}else  if (intent.getAction().equals("jycs.fox.city.SHARE_SUCCESS")) {
					if(share==1)
					{
						// Reports one share for the shop's uuid. share is reset straight after, so
						// a second success broadcast reports nothing.
						new Api(null, mainApp).addShareNum(shopViewType.uuid);
						share=0;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("jycs.fox.city.HOME_GO");
		filter.addAction("jycs.fox.city.CART_GO");
		filter.addAction("jycs.fox.city.ORDER_GO");
		filter.addAction("jycs.fox.city.PUSHONBIND");
		filter.addAction("jycs.fox.city.USERSIGNIN");
		filter.addAction("jycs.fox.city.Share");
		filter.addAction("jycs.fox.city.SHARE_SHOP");
		filter.addAction("jycs.fox.city.SHARE_SUCCESS");
		broadcastManager.registerReceiver(broadcastReceiver, filter);
		// Binding runs when the flag is absent or holds anything but "1", for example on first
		// start or after a failed update.
		if (mainApp.getPreference("local.jycs.fox.xxxxPUSH")==null || !mainApp.getPreference("local.jycs.fox.xxxxPUSH").equals("1") ) {
			initialPush();
		}
		initView();

		String msg = mainApp.getPreference("msg");
		// The "msg" flag is cleared right away so the message list opens only once. "msg2" reads
		// "open" for about 3000 ms, then the second Runnable clears it.
		if (msg!=null) {
			mainApp.setPreference("msg2","open");
			Log.e("Mian", "gotoMian: --------------------");
			mainApp.setPreference("msg",null);
			// A delay of 0 still posts to the main loop, so the message list starts after onCreate
			// has returned.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(getBaseContext(), MsgLIstActivity.class);
					startActivity(intent);
				}
			}, 0);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mainApp.setPreference("msg2",null);
				}
			}, 3000);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the "msg" handling from onCreate for an activity that already exists and is
		// brought to the front.
		String msg = mainApp.getPreference("msg");
		if (msg!=null) {
			mainApp.setPreference("msg2","open");
			mainApp.setPreference("msg",null);
			Log.e("onNewIntent", "onNewIntent: --------------------");
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(getBaseContext(), MsgLIstActivity.class);
					startActivity(intent);
				}
			}, 0);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mainApp.setPreference("msg2",null);
				}
			}, 3000);
		}
	}

	/* ****ShareSDK   init View
     */
    private void initView() {
        includeShare=(LinearLayout)findViewById(R.id.includeShare);
        llayoutWeixin=(LinearLayout)findViewById(R.id.llayoutWeixin);
        llayoutFriend=(LinearLayout)findViewById(R.id.llayoutFriend);
        llayoutQQ=(LinearLayout)findViewById(R.id.llayoutQQ);
        llayoutQzone=(LinearLayout)findViewById(R.id.llayoutQzone);
        llayoutCopy=(LinearLayout)findViewById(R.id.llayoutCopy);
        llayoutCode=(LinearLayout)findViewById(R.id.llayoutCode);
        llayoutSina=(LinearLayout)findViewById(R.id.llayoutSina);
        llayoutMsg=(LinearLayout)findViewById(R.id.llayoutMsg);
        btnShareCancal=(Button)findViewById(R.id.btnShareCancal);
        imageGone=(RoundAngleImageView)findViewById(R.id.imageGone);
        
        // The empty listener makes the panel clickable, so taps on it are taken by the panel and
        // do not reach the tabs beneath.
        includeShare.setOnClickListener(new View.OnClickListener(){   
           @Override
            public void onClick(View v) {
            }
        });
        btnShareCancal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing is_open stops onResume from running the hide animation on a panel that
                // is already hidden.
                is_open=false;
                includeShare.setVisibility(View.GONE);
            }
        });

        llayoutQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The string is the ShareSDK platform name. share() passes it to showShare, which
				// sets it as the single target platform.
				share("QQ");

            }
        });
        llayoutQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				share("QZone");
            }
        });
        llayoutWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				share("Wechat");
            }
        });
        llayoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				share("WechatMoments");

            }
        });
        llayoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        llayoutSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        llayoutCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current url as plain text and hides the panel without clearing
                // is_open.
                ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                cm.setText(url);
                NotificationsUtil.ToastMessage(getBaseContext(),"已复制链接");
                includeShare.setVisibility(View.GONE);
            }
        });
        
        llayoutCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a QR image of url and saves it to the gallery; this goes through
                // Validate, not this class's createQRImage.
                Validate.saveImageToGallery(getBaseContext(),Validate.createQRImage(url));

                NotificationsUtil.ToastMessage(getBaseContext(),"二维码已保存到相册");
                includeShare.setVisibility(View.GONE);
            }
        });
    }
	/**
	 * Chooses the content from the last share broadcast. share 0 sends the recommend title and
	 * text with the QR bitmap of url. For a shop, is_buy 0 sends the first picture URL; any other
	 * is_buy sends the merged bitmap once it has loaded.
	 */
	public void share(String platformToShare)
	{
		if(share==0)
		{
			// createQRImage returns early on a null or empty url and leaves qrBitmap as it was.
			// showShare skips the image when qrBitmap is null.
			createQRImage(url);
			// The QR bitmap is saved to a file and shared as a local image, not as a URL.
			showShare(getBaseContext(), platformToShare, true,shareType.shop_recommend_title,url,shareType.shop_recommend_content,qrBitmap);
		}
		else
		{
			if(shopViewType.is_buy==0)
			{
				showShare(getBaseContext(), platformToShare, true,shopViewType.name,url,shopViewType.sub_name,shopViewType.picsArr.get(0));
			}
			else
			{

				if(markedPicture[0]!=null)
				{
					LogUtils.e("bitmap");
					showShare(getBaseContext(), platformToShare, true,shopViewType.name,url,shopViewType.sub_name,markedPicture[0]);
					// Puts the shared bitmap into a view that stays gone, so nothing is shown on
					// screen.
					imageGone.setImageBitmap(markedPicture[0]);
					imageGone.setVisibility(View.GONE);
				}
				else
				{
					showShare(getBaseContext(), platformToShare, true,shopViewType.name,url,shopViewType.sub_name,shopViewType.picsArr.get(0));
				}
			}
		}
	}
	RoundAngleImageView imageGone;
	/**
	 * True from a share broadcast until the panel is cancelled or hidden in onResume.
	 */
	boolean is_open=false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate (none on a first start that went to the chooser),
		// so broadcasts stop reaching a destroyed activity.
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * The share screen opens over this activity, so coming back resumes it and the panel slides
	 * out if it was left open.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(is_open==true)
		{
			is_open=false;
			SystemUtils.hiddenScrollAnim(includeShare);
		}
	}

	/**
	 * Adds the tabs with tags home, sort, order, cart and my, in that order; selectTabHost and the
	 * receiver rely on these tags.
	 */
	private void initTabHost() {
		TableOperate.addTab(mTabHost, "首页", R.drawable.tab_selector_home, "home", new Intent(this, TabHomeActivity.class));
		TableOperate.addTab(mTabHost, "分类", R.drawable.tab_selector_sort, "sort", new Intent(this, TabSortActivity.class));
		TableOperate.addTab(mTabHost, "订单", R.drawable.tab_selector_order, "order", new Intent(this, TabOrderActivity.class));
		TableOperate.addTab(mTabHost, "购物车", R.drawable.tab_selector_cart, "cart", new Intent(this, TabCartActivity.class));
		TableOperate.addTab(mTabHost, "个人中心", R.drawable.tab_selector_my, "my", new Intent(this, TabMyActivity.class));

		if (new Integer(Build.VERSION.SDK).intValue() < 4) {
			FrameLayout flTabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
			flTabContent.setPadding(0, 0, 0, 0);
		}
	}

	public void selectTabHost(String tabId) {
		// The tag must be one of those added in initTabHost.
		mTabHost.setCurrentTabByTag(tabId);
	}
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver broadcastReceiver;

	public void setHome() {
		selectTabHost("home");
	}

	public void setCart() {
		selectTabHost("cart");
	}

	public void setOrder() {
		selectTabHost("order");
	}

	// 绑定百度推送
	private void initialPush() {
		Log.e("initialPush", "initialPush----------------");
		// Starts the Baidu push service with the API key read from the manifest metadata; the bind
		// result comes back as the PUSHONBIND broadcast.
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "com.baidu.push.API_KEY"));
	}

	// 解除绑定
	private void stopPush() {
		PushManager.stopWork(getApplicationContext());
	}
		/**
		 * Shares a local bitmap. The bitmap is compressed to a file on external storage and that
		 * path is handed to OnekeyShare; a null bitmap sends text and link only.
		 */
		public static void showShare(Context context, String platformToShare, boolean showContentEdit, String title, String url, String text,Bitmap bitmap) {
			OnekeyShare oks = new OnekeyShare();
			oks.setSilent(!showContentEdit);
			if (platformToShare != null) {
				oks.setPlatform(platformToShare);
			}
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			// 是否直接分享
			oks.setSilent(false);
			oks.disableSSOWhenAuthorize();

			// title标题，微信、QQ空间等使用
			oks.setTitle(title);


			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks.setTitleUrl(url);

			// text是分享文本，所有平台都需要这个字段
			oks.setText(text);

			if(bitmap!=null)
			{
				// The path is fixed, so each share overwrites the file left by the one before it.
				String imagePath= Environment.getExternalStorageDirectory()+"/tmp_upload.jpg";
				ImageUtils.compressAndSaveBitmap(bitmap, imagePath);
				oks.setImagePath(imagePath);
			}

			// The same url is used as the title link and the main link.
			oks.setUrl(url);

			// 设置分享事件回调
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {



				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

				}
			});

			// 启动分享
			oks.show(context);

		}

	/**
	 * Same as the bitmap overload, but the picture is passed as an image URL for ShareSDK to
	 * fetch.
	 */
	public static void showShare(Context context, String platformToShare, boolean showContentEdit, String title, String url, String text,String image) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!showContentEdit);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		// 是否直接分享
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ空间等使用
		oks.setTitle(title);


		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(url);

		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);

		oks.setImageUrl(image);

			oks.setUrl(url);

		// 设置分享事件回调
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {



			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

			}
		});

		// 启动分享
		oks.show(context);
	}

		/**
		 * The QR image is 500 by 500, so createQRImage fills a pixel array of 250000 ints.
		 */
		private int QR_WIDTH = 500; 
		private int QR_HEIGHT = 500; 
		/**
		 * Holds the last QR bitmap built; it stays unchanged when url is empty or encoding fails.
		 */
		Bitmap qrBitmap;
	Bitmap[] markedPicture;

	ShareType shareType;
	ShopCityViewType shopViewType;
		/**
		 * 0 for a plain link share, 1 for a shop share; it is read by share() and by the
		 * SHARE_SUCCESS branch.
		 */
		int share =0;
	int type=0;

	CallBack callBack = new CallBack() {
		@Override
		public void onSuccess(String body){
			Gson gson = new Gson();
			try {
				CityListType cityListType = gson.fromJson(body, CityListType.class);

				if (cityListType!=null) {
					if (cityListType.currentCity!=null && !cityListType.currentCity.city_id.equals("0"))
						mainApp.setPreference("local.jycs.fox.CITYID", "" + cityListType.currentCity.city_id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Marks push as bound by storing "1"; a failure stores nothing, so the next start tries again.
	 */
	CallBack callbackpush = new CallBack() {
		@Override
		public void onSuccess(String str) {
			mainApp.setPreference("local.jycs.fox.xxxxPUSH", "1");
		}

		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
		}
	};

	/**
	 * Encodes url as a UTF-8 QR matrix, then copies it into the array in row-major order; for
	 * example x 3, y 2 lands at 2 * 500 + 3 = 1003. Set cells become black and the rest white.
	 */
	public  void createQRImage(String url)
	{ 
		try 
			{ 
				//判断URL合法性 
				if (url == null || "".equals(url) || url.length() < 1) 
					{ 
						return; 
					} 
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>(); 
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
				//图像数据转换，使用了矩阵转换 
				BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints); 
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT]; 
				//下面这里按照二维码的算法，逐个生成二维码的图片， 
				//两个for循环是图片横列扫描的结果 
				for (int y = 0; y < QR_HEIGHT; y++) 
					{ 
						for (int x = 0; x < QR_WIDTH; x++) 
							{ 
								if (bitMatrix.get(x, y)) 
									{ 
										pixels[y * QR_WIDTH + x] = Color.BLACK; 
									} 
								else
									{ 
										pixels[y * QR_WIDTH + x] = Color.WHITE; 
									} 

							} 
					} 
				//生成二维码图片的格式，使用ARGB_8888 
				qrBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888); 
				qrBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT); 
			} 
		catch (WriterException e) 
			{ 
				// Only WriterException is caught; qrBitmap keeps its previous value.
				e.printStackTrace(); 
			} 
	} 
	/**
	 * Returns the display's density scale, for example 2.0 when one dp spans two pixels.
	 */
	public float getMetricsDensity()
	{
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(metrics);

		return metrics.density;

	}
}

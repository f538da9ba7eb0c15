/*
 * Builds the account tab. Its rows open profile, share, favourites, balance and about screens,
 * clear the cache or dial the service number. Each resume switches between a list view for
 * logged-in users and a scroll view for logged-out users. The logged-in list is a TabMyList;
 * onResume and four local broadcasts create or refresh it, and the receiver is registered in
 * onCreate and removed in onDestroy. When profile JSON reaches callBack, it fills the header,
 * picks a panel by userResponse.type and, for non-type-1 users, requests recommended shops, which
 * setReshops turns into rows.
 */
package com.selmerix.fox.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.list.TabMyList;
import com.selmerix.fox.type.ReShopType;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.user.AboutusActivity;
import com.selmerix.fox.user.BalanceInfoActivity;
import com.selmerix.fox.user.DescActivity;
import com.selmerix.fox.user.FavListActivity;
import com.selmerix.fox.user.JianDateActivity;
import com.selmerix.fox.user.JianListActivity;
import com.selmerix.fox.user.MsgLIstActivity;
import com.selmerix.fox.user.Share2Activity;
import com.selmerix.fox.user.ShareActivity;
import com.selmerix.fox.user.ShareListActivity;
import com.selmerix.fox.user.UserAccountActivity;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.DataCleanManager;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fields are filled once by linkUiVar; is_shop, flag, userResponse and shareType are state shared
 * by the click handlers, callbacks and onResume.
 */
public class TabMyActivity extends FLActivity{
	PullToRefreshListView listview;
	LayoutInflater mInflater;
	TabMyList tabMyList;
	
	LinearLayout llayoutList,llayoutLogin,llayoutEdit,llayoutAdd,llayoutXiang,llayoutSall,llayoutShops,llayoutBalance,llayoutRecommentShops;
	LinearLayout llayoutShop;
	LinearLayout llayoutShare,llayoutFav,llayoutClear,llayoutToShops;
	LinearLayout llayoutAbout,llayoutTel; 
	LinearLayout includeXiang,includeJian;
	
	LinearLayout llayoutMyJian,llayoutJian,llayoutXiangJian,llayoutShare2Jian,llayoutShareJian,llayoutFavJian,llayoutClearJian,llayoutAboutJian,llayoutTelJian;
	LinearLayout llayoutShopAll;
	Button btnLogin,btnSetting,btnMsg;
	Button btnShops;
	ScrollView mScrollView;
	RoundAngleImageView imageUser;
	
	TextView textBalance,textXiang,textSall,textCode,textJian,textDate,textShopMoney;
	TextView textClear,textClearJian,textTel,textXiangJian;
	
	/**
	 * Whether llayoutShop is expanded; llayoutShops toggles it and every logged-in resume sets it
	 * back to false.
	 */
	boolean is_shop = false;
	/**
	 * Back-press counter: 1 before the first back press, 2 after; nothing in this class sets it
	 * back to 1.
	 */
	int flag=1;
	/**
	 * Service phone number, copied from textTel's own text in linkUiVar, so the number shown and
	 * the number dialled are the same string.
	 */
	String servicetel="";
	
	/**
	 * Last profile parsed by callBack; null until then, and read by the settings button and
	 * llayoutMyJian.
	 */
	UserResponse userResponse;
	ShareType shareType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_my);
		
		// Kept for setReshops, which inflates one row per recommended shop.
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// linkUiVar must run before bindListener, because every listener is set on a field it
		// fills; a view still null there would throw.
		linkUiVar();
		bindListener();
		ensureUi();
		
		setSwipeBackEnable(false);
		
		// The receiver lives from here to onDestroy, so list refreshes requested elsewhere reach
		// this tab even while it is not in front.
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		mybroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	
            	// USERREFRESH reloads an existing list or builds a new one; the new-list branch
            	// calls no refresh, unlike the MSG branches below.
            	if(intent.getAction().equals("jycs.fox.city.USERREFRESH")){
            		if(tabMyList!=null){
                		tabMyList.refresh();
                	}else{
                		tabMyList = new TabMyList(listview,TabMyActivity.this);
                	}
            	}else if(intent.getAction().equals("jycs.fox.city.MSG")){
            		if(tabMyList!=null){
                		// MSG refreshes with true and MSG_LOOK with false; btnMsg sends MSG_LOOK
                		// itself, so opening the message list takes the false branch.
                		tabMyList.refresh(true);
                	}else{
                		tabMyList = new TabMyList(listview,TabMyActivity.this);
                		tabMyList.refresh(true);
                	}
            	}else if(intent.getAction().equals("jycs.fox.city.MSG_LOOK")){
            		if(tabMyList!=null){
                		tabMyList.refresh(false);
                	}else{
                		tabMyList = new TabMyList(listview,TabMyActivity.this);
                		tabMyList.refresh(false);
                	}
            	}else if(intent.getAction().equals("jycs.fox.city.USERSIGNIN")){
            		
            		// USERSIGNIN always builds a fresh TabMyList, replacing one that already
            		// exists, so nothing from the previous account stays in the list object.
            		tabMyList = new TabMyList(listview,TabMyActivity.this);
            		
            	}
            	
            	
            }
            
        };

		IntentFilter filter = new IntentFilter();
		filter.addAction("jycs.fox.city.USERREFRESH");
		filter.addAction("jycs.fox.city.USERSIGNIN");
		filter.addAction("jycs.fox.city.MSG_LOOK");
		filter.addAction("jycs.fox.city.MSG");
		// Registered on LocalBroadcastManager, so only broadcasts sent through that manager in
		// this process reach the receiver.
		broadcastManager.registerReceiver(mybroadcastReceiver, filter);
		
		  
	}
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver mybroadcastReceiver;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		 // Pairs with the registration in onCreate; without it, later broadcasts would still drive
		 // the list of a destroyed activity.
		 broadcastManager.unregisterReceiver(mybroadcastReceiver);
	}
	
	@Override
	public void linkUiVar() {
		// Looks up every view once; the layout must contain all these ids, or a later setText or
		// setOnClickListener on the null field throws.
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		
		llayoutList = (LinearLayout)findViewById(R.id.llayoutList);//列表
		
		btnLogin = (Button)findViewById(R.id.btnLogin);//登录
		
		llayoutLogin = (LinearLayout)findViewById(R.id.llayoutLogin);//登录
		
		textCode = (TextView)findViewById(R.id.textCode);//享福码
		textSall = (TextView)findViewById(R.id.textSall);//共享
		textBalance = (TextView)findViewById(R.id.textBalance);//余额 
		
		btnSetting = (Button)findViewById(R.id.btnSetting);//设置
		btnMsg = (Button)findViewById(R.id.btnMsg);//消息
		
		mScrollView = (ScrollView)findViewById(R.id.mScrollView);
		
		imageUser = (RoundAngleImageView)findViewById(R.id.imageUser);//头像
		
		btnShops = (Button)findViewById(R.id.btnShops);//买出店铺展开
		llayoutEdit = (LinearLayout)findViewById(R.id.llayoutEdit);
		
		textName = (TextView)findViewById(R.id.textName);//用户名
		
		llayoutAdd = (LinearLayout)findViewById(R.id.llayoutAdd);
		textShopMoney = (TextView)findViewById(R.id.textShopMoney);
		
		includeXiang= (LinearLayout)findViewById(R.id.includeXiang);
		includeJian = (LinearLayout)findViewById(R.id.includeJian);
		
		llayoutXiang = (LinearLayout)findViewById(R.id.llayoutXiang);//共享
		textXiang = (TextView)findViewById(R.id.textXiang);
		
		textDate = (TextView)findViewById(R.id.textDate);
		
		llayoutSall = (LinearLayout)findViewById(R.id.llayoutSall);//销售
		llayoutShops = (LinearLayout)findViewById(R.id.llayoutShops);//展示
		
		llayoutShop = (LinearLayout)findViewById(R.id.llayoutShop);//店铺详情
		llayoutShopAll = (LinearLayout)findViewById(R.id.llayoutShopAll);
		
		llayoutBalance = (LinearLayout)findViewById(R.id.llayoutBalance);//余额
		llayoutRecommentShops= (LinearLayout)findViewById(R.id.llayoutRecommentShops);//享推
		
		llayoutShare = (LinearLayout)findViewById(R.id.llayoutShare);//享受分享
		llayoutFav= (LinearLayout)findViewById(R.id.llayoutFav);//收藏 
		
		llayoutClear= (LinearLayout)findViewById(R.id.llayoutClear);//缓存
		llayoutAbout= (LinearLayout)findViewById(R.id.llayoutAbout);//关于
		llayoutTel= (LinearLayout)findViewById(R.id.llayoutTel);//客服
		 
		textClear = (TextView)findViewById(R.id.textClear); 
		
		textJian = (TextView)findViewById(R.id.textJian);
		llayoutMyJian= (LinearLayout)findViewById(R.id.llayoutMyJian);//我的枸杞简
		
		llayoutJian = (LinearLayout)findViewById(R.id.llayoutJian);//枸杞简详情 
		
		llayoutXiangJian = (LinearLayout)findViewById(R.id.llayoutXiangJian);//共享简
		textXiangJian = (TextView)findViewById(R.id.textXiangJian);
		 
		llayoutShare2Jian = (LinearLayout)findViewById(R.id.llayoutShare2Jian);// 简享受分享
		llayoutShareJian = (LinearLayout)findViewById(R.id.llayoutShareJian);// 简共享
		llayoutFavJian= (LinearLayout)findViewById(R.id.llayoutFavJian);//简收藏
		
		llayoutClearJian= (LinearLayout)findViewById(R.id.llayoutClearJian);//简缓存
		llayoutAboutJian= (LinearLayout)findViewById(R.id.llayoutAboutJian);//简关于
		llayoutTelJian= (LinearLayout)findViewById(R.id.llayoutTelJian);//简客服
		
		textClearJian= (TextView)findViewById(R.id.textClearJian);//简缓存
		
		
		llayoutToShops= (LinearLayout)findViewById(R.id.llayoutToShops);//到店铺
		
		textTel = (TextView)findViewById(R.id.textTel);//客服电话
		// Read here instead of from a resource, so changing the text in the layout changes the
		// number that both phone rows dial.
		servicetel = textTel.getText().toString().trim();
	}

	@Override
	public void bindListener() {
		 // Many rows exist twice, once in the includeXiang panel and once in the includeJian
		 // ("Jian") panel, and each pair gets the same handler.
		 llayoutAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,AboutusActivity.class);
				startActivity(intent);
			}
		});
		 llayoutAboutJian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext,AboutusActivity.class);
					startActivity(intent);
				}
			});
		 
		 llayoutFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext,FavListActivity.class);
					startActivity(intent);
				}
			});
		 llayoutFavJian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext,FavListActivity.class);
					startActivity(intent);
				}
			});
		  
		llayoutClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the image loader cache, then the app caches, then asks for a collection.
				// Both labels are set to "0k" without measuring again; onResume measures again.
				ImageLoaderUtil.clreaCache();
				DataCleanManager.clearAllCache(mContext);
				System.gc();
				textClear.setText("0k");
				textClearJian.setText("0k");
			}
		});
		llayoutClearJian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageLoaderUtil.clreaCache();
				DataCleanManager.clearAllCache(mContext);
				System.gc();
				textClear.setText("0k");
				textClearJian.setText("0k");
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the last parsed profile, which is null if callBack has not run yet.
				if(!mApp.isLogged()){			
					showMessage("请先登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext,UserAccountActivity.class);
					intent.putExtra("userResponse", userResponse);
					startActivity(intent);
				}
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,UserSigninActivity.class);
				// The sign-in screen gets a type extra of 1; this class sets no other value for
				// it.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		btnMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					// Clears the selected state of the button and sends MSG_LOOK before the
					// message list opens, so the list refreshes through its false branch.
					btnMsg.setSelected(false);
					sendBroadcast("jycs.fox.city.MSG_LOOK");
					
					Intent intent = new Intent();
					intent.setClass(mContext,MsgLIstActivity.class);
					startActivity(intent);
				}
			}
		});
		llayoutAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext,DescActivity.class);
					startActivity(intent);
				}
			}
		});
		llayoutTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both phone rows dial servicetel, the number read from textTel in linkUiVar.
				call(servicetel, "是否拨打客服电话：");
			}
		});
		llayoutTelJian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(servicetel, "是否拨打客服电话：");
			}
		});
		
		// In the Jian panel, llayoutShare2Jian opens ShareActivity like llayoutShare, while
		// llayoutShareJian opens Share2Activity.
		llayoutShare2Jian.setOnClickListener(new View.OnClickListener() {//享受分享
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext,ShareActivity.class);
					startActivity(intent);
				}
			}
		});
		 
		llayoutShareJian.setOnClickListener(new View.OnClickListener() { // 共享
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext,Share2Activity.class);
					startActivity(intent);
				}
			}
		});
		 
		llayoutShare.setOnClickListener(new View.OnClickListener() {//享受分享
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext,ShareActivity.class);
					startActivity(intent);
				}
			}
		});
		
		llayoutBalance.setOnClickListener(new View.OnClickListener() {//余额
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					Intent intent = new Intent(mContext,BalanceInfoActivity.class);
					startActivity(intent);
				}
			}
		});
		
		llayoutXiang.setOnClickListener(new View.OnClickListener() {//共享
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					Intent intent = new Intent(mContext,ShareListActivity.class);
					startActivity(intent);
				}
			}
		});
		 
		llayoutXiangJian.setOnClickListener(new View.OnClickListener() {//共享
				@Override
				public void onClick(View v) {
					if(!mApp.isLogged()){
						showMessage("请先登录");
					}else{
						Intent intent = new Intent(mContext,ShareListActivity.class);
						startActivity(intent);
					}
				}
			});
		llayoutJian.setOnClickListener(new View.OnClickListener() {//枸杞简
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					Intent intent = new Intent(mContext,JianListActivity.class);
					startActivity(intent);
				}
			}
		});
		 
		llayoutShops.setOnClickListener(new View.OnClickListener() {//展示
			@Override
			public void onClick(View view) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else{
					// Flips is_shop and keeps btnShops' selected state and llayoutShop's
					// visibility in step with it.
					if(is_shop){
						is_shop=false;
						llayoutShop.setVisibility(View.GONE);
						btnShops.setSelected(false);
					}else{
						is_shop=true;
						btnShops.setSelected(true);
						llayoutShop.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		 
		llayoutRecommentShops.setOnClickListener(new View.OnClickListener() {//推荐
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else if(shareType!=null){
					// shareType is assigned only in shareCallBack, which no request of this screen
					// is sent with, so a tap on this row or llayoutToShops does nothing. The user id
					// is appended as the r_uuid query parameter.
					String url = shareType.shop_recommend+"?r_uuid="+mApp.getPreference("local.jycs.fox.USERID");
					
					// Hands the URL and shareType to a local receiver for the Share action instead
					// of opening anything here.
					Intent broadcast = new Intent();
					broadcast.setAction("jycs.fox.city.Share");
					broadcast.putExtra("url", url);
					broadcast.putExtra("shareType",shareType);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
				}
			}
		});
		llayoutMyJian.setOnClickListener(new View.OnClickListener() {//我的枸杞简
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else if(userResponse!=null){
					// A needAuthPrice of 0 means the period needs no renewal, so only a message is
					// shown. Before the profile has come a tap does nothing; no auth info opens the
					// renewal screen.
					if(userResponse.authInfo!=null&&userResponse.authInfo.needAuthPrice==0){
						showMessage("到期时间还早，可以继续使用");
					}else{
						Intent intent = new Intent();
						intent.setClass(mContext,JianDateActivity.class);
						intent.putExtra("name", userResponse.nick);
						intent.putExtra("tel", userResponse.account);
						
						startActivity(intent);
					}
				}
			}
		});
		 
		// Opens the same recommend URL as llayoutRecommentShops, but in an external viewer; an
		// exception, such as no app to handle the URI, is caught and printed.
		llayoutToShops.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mApp.isLogged()){
					showMessage("请先登录");
				}else if(shareType!=null){
					String url = shareType.shop_recommend+"?r_uuid="+mApp.getPreference("local.jycs.fox.USERID");
					Uri content_url = Uri.parse(url);
					
					Intent it = new Intent(Intent.ACTION_VIEW, content_url);
					try{
						mActivity.startActivity(it);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		
		 mScrollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void ensureUi() {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume while logged in collapses the shop panel and refreshes the list. The scroll
		// view is hidden here; only callBack shows it again, and no request of this screen reaches it.
		if(mApp.isLogged()){
			
			// Logged-in path: the sign-in row is hidden and the shop panel is collapsed before the
			// list loads.
			llayoutLogin.setVisibility(View.GONE);
			is_shop=false;
			llayoutShop.setVisibility(View.GONE);
			btnShops.setSelected(false);
			
			// Same create-or-refresh rule as the USERREFRESH broadcast.
			if(tabMyList!=null){
        		tabMyList.refresh();
        		
        	}else{
        		tabMyList = new TabMyList(listview,TabMyActivity.this);
        	}
			
			mScrollView.setVisibility(View.GONE);
			llayoutList.setVisibility(View.VISIBLE);
		}else{
			
			// Logged-out path: the header is reset to the type-1 panel, blank balance and name,
			// and the default avatar.
			includeXiang.setVisibility(View.VISIBLE);
			includeJian.setVisibility(View.GONE);
			
			textBalance.setText("");
			textName.setText("");
			
			imageUser.setImageResource(R.mipmap.default_image120);
			
			llayoutLogin.setVisibility(View.VISIBLE);
			
			// No request runs on this path, so any loading layout is dismissed here.
			dismissLoadingLayout();
			
			mScrollView.setVisibility(View.VISIBLE);			
			llayoutList.setVisibility(View.GONE);
		}
		// Cache size is measured again on each resume, which replaces the "0k" left by a clear; on
		// an exception both labels keep their previous text.
		try {
			textClear.setText(DataCleanManager.getTotalCacheSize(mContext));
			textClearJian.setText(DataCleanManager.getTotalCacheSize(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	 
	CallBack shareCallBack = new CallBack(){
		public void onSuccess(String result){
			Gson gson = new Gson();
			try{
				shareType = gson.fromJson(result, ShareType.class);
				if(shareType!=null){
					 String url = shareType.download_url;
				}
			}catch(JsonSyntaxException e){
				e.printStackTrace();
			}	
		}
		public void onFailure(String result) {
			super.onFailure(result);
			// 获取数据失败
		}
	};
	CallBack callBack = new CallBack(){
		public void onSuccess(String result){
			Gson gson = new Gson();
			try{
				// A JSON syntax error skips all header updates but still reaches the visibility
				// and loading steps after the try block.
				userResponse = gson.fromJson(result, UserResponse.class);
				if(userResponse!=null){
					
					// The account is shown with a fixed prefix; the name is changed only when nick
					// is non-empty, so an empty nick keeps the previous name.
					textCode.setText("享福码:"+userResponse.account);
					
					if(!TextUtils.isEmpty(userResponse.nick)){
						textName.setText(userResponse.nick);
					}
					textBalance.setText(userResponse.currency);
					
					if(!TextUtils.isEmpty(userResponse.image)){
						
						// The corner radius is 40 dp turned into pixels: density 2.0 gives 80 px.
						// It is applied only when a bitmap arrives, so a failed load keeps the
						// current image.
						final float density = getMetricsDensity();
						AsyncImageUtils.loadUrlDrawable(mContext, userResponse.image, new UrlImageViewCallback(){
							@Override
							public void onLoaded(ImageView imageView, Bitmap bm,
									String url, boolean fromCache) {
								if(bm!=null){
									imageUser.setxRadius(40 * density);
									imageUser.setyRadius(40 * density);
											
									imageUser.setImageBitmap(bm);
								}
							}});
						
					}else{
						imageUser.setImageResource(R.mipmap.default_image120);
					}
					 
					// Type 1 shows includeXiang; every other type shows includeJian, fills the
					// expiry, totals and rebate fields, and loads recommended shops.
					if(userResponse.type==1){//枸杞粉
						
						textSall.setText(userResponse.share_total_money);
						
						includeXiang.setVisibility(View.VISIBLE);
						includeJian.setVisibility(View.GONE);
						
					}else{//枸杞简
						
						textSall.setText(userResponse.share_total_money);
						
						includeXiang.setVisibility(View.GONE);
						includeJian.setVisibility(View.VISIBLE);
						if(userResponse.authInfo!=null){
							if(userResponse.authInfo.end_time!=null){
								// Keeps only the text before the first space, so a value like
								// "YYYY-MM-DD hh:mm:ss" shows as "YYYY-MM-DD" followed by the
								// expiry suffix.
								textDate.setText(userResponse.authInfo.end_time.split(" ")[0]+"到期");
							}
						}
								
						// Adds up the three levels. For example, r_num 2, rr_num 1 and rrr_num 0
						// give 3; money "1.5", "2" and "0" give 3.5, which formateRate formats for
						// the label.
						int allNum = userResponse.r_num+userResponse.rr_num+userResponse.rrr_num;
						double allMoney = MsStringUtils.str2double(userResponse.r_money) + MsStringUtils.str2double(userResponse.rr_money) + MsStringUtils.str2double(userResponse.rrr_money);
						
						textJian.setText(allNum+" 人/ ¥ "+Validate.formateRate((allMoney+"")));
						
						textShopMoney.setText("返佣总额 ￥"+userResponse.shop_money);
						
						// Requests recommended shops with arguments 1 and 100; the rows are built
						// in recommendShopCallBack, which replaces any earlier rows.
						new Api(recommendShopCallBack,mApp).myRecommendShopList(1, 100);
					}
					
					// Both panels' share labels get the same text, so whichever panel is visible
					// shows the current counts.
					textXiang.setText(userResponse.share_total_num+" 件/ ¥ "+userResponse.share_money);
					textXiangJian.setText(userResponse.share_total_num+" 件/ ¥ "+userResponse.share_money);
					
				}
			}catch(JsonSyntaxException e){
				e.printStackTrace();
			}
			// Runs after any success, even when parsing failed, so the loading layout never stays
			// up once a reply has arrived.
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
		public void onFailure(String result) {
			super.onFailure(result);
			// Retry shows the loading layout and sends info with this same callBack, so a retry
			// can fail again and bring back the tips layout.
			showTipsLayout("连接失败", result, "重试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissLoadingLayout();
					showLoadingLayout("努力加载中...");
					new Api(callBack,mApp).info();
				}
			});
		}
	};
	 
	CallBack recommendShopCallBack = new CallBack(){
		public void onSuccess(String result){
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<ReShopType>>(){}.getType();
			try{
				// A non-empty list rebuilds the rows, while null or empty clears them so old shops
				// disappear; a syntax error leaves the current rows.
				ArrayList<ReShopType> reShopTypes = gson.fromJson(result, listType);
				if(reShopTypes!=null && reShopTypes.size()>0){
					setReshops(reShopTypes);
				}else{
					llayoutShopAll.removeAllViews();
				}
			}catch(JsonSyntaxException e){
				e.printStackTrace();
			}	
		}
		public void onFailure(String result) {
			super.onFailure(result);
			// 获取数据失败
		}
	};
	// 第一次按返回键只提示，第二次才退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is always consumed, so the system never closes the activity by itself;
		// other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == 1) {
				showMessage("再按一次退出享狐");
				flag = 2;
			}else if(flag == 2) {
				// Once flag is 2, each back press sends FINISH and then finishes this activity.
				sendBroadcast("jycs.fox.city.FINISH");
				finish();
			}	
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
  
	TextView textName;
	
	/**
	 * Rebuilds llayoutShopAll from scratch: it removes all rows, then inflates one row per entry
	 * in list order. The local textShopMoney hides the field of the same name, so the header's
	 * rebate total is left unchanged.
	 */
	private void setReshops(ArrayList<ReShopType> reShopTypes) {
		llayoutShopAll.removeAllViews();
		for(int i=0;i<reShopTypes.size();i++){
			View view= mInflater.inflate(R.layout.list_item_my_shop,null);
    		TextView textShopName = (TextView)view.findViewById(R.id.textShopName);
    		TextView textShopMoney = (TextView)view.findViewById(R.id.textShopMoney); 
    		TextView textShopRebate = (TextView)view.findViewById(R.id.textShopRebate);
    		 
    		textShopName.setText(reShopTypes.get(i).shop_name);
    		textShopMoney.setText(reShopTypes.get(i).sales_money);
    		textShopRebate.setText(reShopTypes.get(i).money);
    		
    		llayoutShopAll.addView(view);
		}
	}
	
}

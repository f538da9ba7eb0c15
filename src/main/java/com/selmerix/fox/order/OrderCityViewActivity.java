/*
 * Shows one local order's detail and lets the user act on it. ensureUi reads order_sn from the
 * launching intent and sends two requests: orderDetail, whose reply callBack parses into orderView
 * to fill the page and to set the button labels by status, and share, whose reply fills shareType.
 * The two buttons' click handlers act on their current label text. Order actions go through
 * actionCallBack, which refetches the detail. Tapping a good's picture or share button fetches the
 * good detail into goodCallBack, which opens the good page or the share panel. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, refetches on order updates and
 * reports shares.
 */
package com.selmerix.fox.order;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.shop.ShopCityViewActivity;
import com.selmerix.fox.shop.ShopPayActivity;
import com.selmerix.fox.type.OrderType;
import com.selmerix.fox.type.OrderView;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.type.ShopCityViewType;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.utils.SystemUtils;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;

import java.util.ArrayList;

/**
 * 订单详情（同城）
 */

public class OrderCityViewActivity extends FLActivity {
	//标签
	TextView textSupplier,textOrderType,textTotal,textNO,textPeople,textTel,textTime,textRemark;
	 ScrollView mScrollView ;//滚动视图
	 LinearLayout llayoutGoods ;//商品列表
	 ImageView imageTel ;//商家电话按钮
	 ImageView imageCode ;//消费码
	 
	 LayoutInflater mInflater; //布局填充器
	 
	LinearLayout llayoutBtns;//底部按钮
	Button btnSure ;//右边按钮
	Button btnCancal ;//左边按钮
	Button btnLook;//查看物流
	
	/**
	 * Latest parsed order detail, replaced by each successful orderDetail reply; the click
	 * handlers below dereference it.
	 */
	OrderView orderView;
	/**
	 * Good detail from the latest goodDetail reply; share and copy-link build their link and
	 * content from its uuid, name, sub_name, picsArr and is_buy.
	 */
	ShopCityViewType shopViewType;
	//左右按钮标记
	int flag=0;
	/**
	 * good_uuid of the last tapped good, read by goodCallBack when it opens the good page.
	 */
	String uuid="";
	/**
	 * Set once in ensureUi from the intent extra and reused for every detail refetch.
	 */
	String order_sn;
	int select=0;
	 //接收分享信息
	 ShareType shareType;//接口数据
	 
	 /**
	  * linkUiVar must run before bindListener and ensureUi, since both use the views it binds.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	  // 第一句应为父类的方法 然后引入布局
	  navSetContentView(R.layout.activity_order_view_city);
	  // Used by setGood to inflate one row per good.
	  mInflater = (LayoutInflater)mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  linkUiVar();//绑定控件ID
	  bindListener();//点击监听
	  ensureUi();//初始化数据 
	  setSwipeBackEnable(false);
	  
	  //广播
	  broadcastManager = LocalBroadcastManager.getInstance(mContext);
		// ORDER_UPDATE re-requests the detail into callBack, which redraws the whole page and its
		// buttons. SHARE_SUCCESS reports a share for the good in shopViewType, with no callback
		// for the reply.
		subBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//订单状态变更
				if (intent.getAction().equals("jycs.fox.city.ORDER_UPDATE")) {
					new Api(callBack, mApp).orderDetail(order_sn);
				} else if(intent.getAction().equals("jycs.fox.city.SHARE_SUCCESS"))
				{
					new Api(null, mApp).addShareNum( shopViewType.uuid);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("jycs.fox.city.ORDER_UPDATE");
		filter.addAction("jycs.fox.city.SHARE_SUCCESS");
		// A LocalBroadcastManager receiver only gets intents sent through the same manager within
		// this app's process.
		broadcastManager.registerReceiver(subBroadcastReceiver, filter);
	  
	 }
	 
	 LocalBroadcastManager broadcastManager;
		BroadcastReceiver subBroadcastReceiver;
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// Pairs with the registration in onCreate; otherwise the manager keeps holding this
			// receiver and, through it, the destroyed activity.
			broadcastManager.unregisterReceiver(subBroadcastReceiver);
		}
		
//		************************************************网络请求*******************************************************************
		
		CallBack callBack = new CallBack() {
			@Override
			public void onSuccess(String message) {
				Gson gson = new Gson();
				try
				{
					// A malformed reply makes Gson throw; the catch below only logs it, and the
					// page is still revealed with whatever was set before.
					orderView = gson.fromJson(message, OrderView.class);
					if (orderView != null) {
						// The goods rows are rebuilt before the labels are filled.
						setGood(orderView.goodList);
						textSupplier.setText(orderView.shop_name);
						textOrderType.setText("");
						textTotal.setText("合计：￥"+orderView.pay_price);
						textNO.setText("订单号："+orderView.order_sn);
						textPeople.setText("");
						textTel.setText(orderView.account);
						textTime.setText(orderView.created_at);
						textRemark.setText(orderView.remark);
						String statusText = "";
						// The consume-code QR image is loaded only when present; the status switch
						// below may change its visibility again.
						if(orderView.consume_code_qr != null)
						{
							ImageLoaderUtil.setImage(imageCode, orderView.consume_code_qr,R.mipmap.default_image150);
						} else
						{
							imageCode.setVisibility(View.GONE);
						}
						// The logistics button is hidden by default and shown only by the status 2
						// case.
						btnLook.setVisibility(View.GONE);
						//订单状态 0待付款  1待发货/待消费  2待收货  3已完成  -1已取消  -2已删除  -3退款中  -4退款完成
						switch(orderView.status)
						{
						// Each case sets button text as well as visibility, because the click
						// handlers choose their action from the text. For example, status 0 gives
						// 取消订单 and 立即支付, which lead to orderAction(order_sn, 1) and to
						// ShopPayActivity.
						case 0:
							statusText="待付款";
							btnCancal.setText("取消订单");
							btnSure.setText("立即支付");
							imageCode.setVisibility(View.GONE);
							llayoutBtns.setVisibility(View.VISIBLE);
							break;
							
						// Type 1 orders show the consume code and offer a refund only when
						// canRefund is 1. Other types always show the refund button. Only btnSure
						// is visible in both branches.
						case 1:
							if(orderView.type == 1)
							{
								statusText="待消费";
								imageCode.setVisibility(View.VISIBLE);
								btnCancal.setText("申请退款");
								btnCancal.setVisibility(View.GONE);
								btnSure.setText("申请退款");
								btnSure.setVisibility(View.VISIBLE);
								if(orderView.canRefund == 1)
								{
									llayoutBtns.setVisibility(View.VISIBLE);
								} else
								{
									llayoutBtns.setVisibility(View.GONE);
								}
								
							} else
							{
								statusText="待发货";
								btnCancal.setText("申请退款");
								btnCancal.setVisibility(View.GONE);
								btnSure.setText("申请退款");
								btnSure.setVisibility(View.VISIBLE);
								llayoutBtns.setVisibility(View.VISIBLE);
							}
							break;
							
						case 2:
							statusText="待收货";
							btnCancal.setText("申请退款");
							btnCancal.setVisibility(View.VISIBLE);
							btnSure.setText("确认收货");
							btnSure.setVisibility(View.VISIBLE);
							btnLook.setVisibility(View.VISIBLE);
							llayoutBtns.setVisibility(View.VISIBLE);
							break;
						case 3:
							statusText="已完成";
							btnCancal.setText("删除订单");
							btnCancal.setVisibility(View.VISIBLE);
							btnSure.setText("删除订单");
							btnSure.setVisibility(View.GONE);
							llayoutBtns.setVisibility(View.VISIBLE);
							break;
						// Only btnSure shows, leading to the refund record page; type 1 orders
						// hide the bar.
						case -3:
							statusText="退款中";
							btnCancal.setText("退款记录");
							btnCancal.setVisibility(View.GONE);
							btnSure.setText("退款记录");
							btnSure.setVisibility(View.VISIBLE);
							if(orderView.type == 1)
							{
								llayoutBtns.setVisibility(View.GONE);
							} else
							{
								
								llayoutBtns.setVisibility(View.VISIBLE);
							}
							break;
						case -4:
							statusText="退款完成";
							btnCancal.setText("删除订单");
							btnCancal.setVisibility(View.VISIBLE);
							btnSure.setText("删除订单");
							btnSure.setVisibility(View.GONE);
							llayoutBtns.setVisibility(View.VISIBLE);
							break;
						// Only the bar is hidden; the button labels keep their previous values.
						case -2:
							statusText="已删除";
							llayoutBtns.setVisibility(View.GONE);
							break;
						case -1:
							statusText="已取消";
							imageCode.setVisibility(View.GONE);
							btnCancal.setText("删除订单");
							btnCancal.setVisibility(View.VISIBLE);
							btnSure.setText("删除订单");
							btnSure.setVisibility(View.GONE);
							llayoutBtns.setVisibility(View.VISIBLE);
							break;
						// btnSure is labelled 立即支付 but hidden, so delete is the only action
						// reachable here.
						default:
							statusText="已取消";
							btnCancal.setText("删除订单");
							btnCancal.setVisibility(View.VISIBLE);
							btnSure.setText("立即支付");
							btnSure.setVisibility(View.GONE);
							llayoutBtns.setVisibility(View.VISIBLE);
					}
					// Replaces the empty text set above with the label for the status.
					textOrderType.setText(statusText);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse failure, so the loading layout always ends once a reply
				// arrives.
				mScrollView.setVisibility(View.VISIBLE);
				dismissLoadingLayout();
				
			}
			
			@Override
			public void onFailure(String message) {
				super.onFailure(message);
				dismissLoadingLayout();
				if(message.contains("登录"))
				{
					showMessage("登录状态失效，请重新登录");
					mApp.setPreference("local.jycs.fox.token", "");
					mApp.setPreference("local.jycs.fox.phone", null);
					mApp.setPreference("local.jycs.fox.xxxxPUSH" , null);
					Intent intent = new Intent();
					intent.setClass(mContext,UserSigninActivity.class);
					mActivity.startActivity(intent);
				} else {
					showMessage(message);
				}
				
			}
		};
		
		/**
		 * flag is set by the click handlers right before orderAction and picks the toast: 1
		 * cancel, 2 delete, 3 confirm receipt, 4 refund. The detail is then refetched so the
		 * buttons follow the new status; e.g. after confirm receipt (flag 3) a status 3 reply
		 * turns the bar into a single delete button.
		 */
		CallBack actionCallBack = new CallBack() {
			@Override
			public void onSuccess(String message) {
				if (flag == 1) {
					showMessage("取消订单成功");
				} else if (flag == 3) {
					showMessage("确认成功");
				} else if (flag == 2) {
					showMessage("订单已删除");
				} else if (flag == 5) {
					showMessage("已提交，请等待审核");
				} else if (flag == 4) {
					showMessage("提交成功");
				}
				new Api(callBack, mApp).orderDetail(order_sn);
			}
			
			@Override
			public void onFailure(String message) {
				// Nothing is refetched on failure, so the page keeps its current state.
				showMessage(message);
			}
		};
		
//		商品详情（进入详情或分享）
		
		CallBack goodCallBack = new CallBack() {
			// One callback serves both good-row buttons; select, set before the request, decides
			// whether the reply opens the share panel (1) or the good page (0).
			@Override
			public void onSuccess(String message) {
				Gson gson = new Gson();
				try

				{
					shopViewType = gson.fromJson(message, ShopCityViewType.class);
					//分享
					if(select == 1)
					{
						String url = shareType.local_good+"?good_uuid="+uuid+"&r_uuid="+mApp.getPreference("local.jycs.fox.USERID");
						// The first picture is loaded in the background and merged with a badge
						// into bitmap[0]. Until that finishes bitmap[0] stays null, and share
						// falls back to the picture URL.
						if(!TextUtils.isEmpty(shopViewType.picsArr.get(0)))
						{
					    	bitmap = new Bitmap[1];
							getMetricsDensity();
							AsyncImageUtils.loadUrlDrawable(mContext, shopViewType.picsArr.get(0), new UrlImageViewCallback() {
								@Override
								public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
									if(loadedBitmap != null)
									{
										bitmap[0] = Validate.mergeBitmap(loadedBitmap, AsyncImageUtils.readBitMap(mContext, R.mipmap.auth_shop3));
									}
								}
							});
						} else
						{
							imageGone.setImageResource(R.mipmap.personal_defaulthead);
						}
						// Marking the panel open lets onResume slide it shut when the user
						// returns, e.g. from a share target.
						is_open = true;
						includeShare.setVisibility(View.VISIBLE);
					} else
					{
						// The parsed detail is passed along with the uuid.
						Intent intent = new Intent();
						intent.setClass(mActivity, ShopCityViewActivity.class);
						intent.putExtra("uuid", uuid);
						intent.putExtra("shopViewType", shopViewType);
						mActivity.startActivity(intent);
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				// Same reveal-and-dismiss as the order callback, run whether or not parsing
				// succeeded.
				mScrollView.setVisibility(View.VISIBLE);
				dismissLoadingLayout();
			}
			
			@Override
			public void onFailure(String message) {
				super.onFailure(message);
				showMessage(message);
			}
			
		};
	 

	 /**
	  * 绑定控件ID
	  * */
	 public void linkUiVar()
	 {
		 textSupplier = (TextView) findViewById(R.id.textSupplier);//标签
		 textOrderType = (TextView) findViewById(R.id.textOrderType);
		 textTotal = (TextView) findViewById(R.id.textTotal);
		 textNO = (TextView) findViewById(R.id.textNO);
		 textPeople = (TextView) findViewById(R.id.textPeople);
		 textTel = (TextView) findViewById(R.id.textTel);
		 textTime = (TextView) findViewById(R.id.textTime);
		 textRemark = (TextView) findViewById(R.id.textRemark);
		 mScrollView=(ScrollView)findViewById(R.id.mScrollView);
		 llayoutGoods = (LinearLayout) findViewById(R.id.llayoutGoods);
		 imageTel = (ImageView) findViewById(R.id.imageTel);
		 imageCode = (ImageView) findViewById(R.id.imageCode);
		 
		 llayoutBtns = (LinearLayout) findViewById(R.id.llayoutBtns);
		 btnSure = (Button) findViewById(R.id.btnSure);
		 btnCancal = (Button) findViewById(R.id.btnCancal);
		 btnLook = (Button) findViewById(R.id.btnLook);
		 
		 // The share panel's views live in this layout and stay hidden until goodCallBack shows
		 // includeShare.
		 imageGone = (RoundAngleImageView) findViewById(R.id.imageGone);
		 includeShare = (LinearLayout) findViewById(R.id.includeShare);	
		 llayoutWeixin = (LinearLayout) findViewById(R.id.llayoutWeixin);
		 llayoutFriend = (LinearLayout) findViewById(R.id.llayoutFriend);
		 llayoutQQ = (LinearLayout) findViewById(R.id.llayoutQQ);
		 llayoutQzone = (LinearLayout) findViewById(R.id.llayoutQzone);
		 llayoutCopy = (LinearLayout) findViewById(R.id.llayoutCopy);
		 llayoutCode = (LinearLayout) findViewById(R.id.llayoutCode);
		 llayoutSina = (LinearLayout) findViewById(R.id.llayoutSina);
		 llayoutMsg = (LinearLayout) findViewById(R.id.llayoutMsg);
		 btnShareCancal = (Button) findViewById(R.id.btnShareCancal);
	 }
	 
	 
	    LinearLayout llayoutWeixin ;//微信
		LinearLayout llayoutFriend ;//朋友圈
		LinearLayout llayoutQQ ;//QQ
		LinearLayout llayoutQzone ;//qq空间
		LinearLayout llayoutSina ;//新浪微博
		LinearLayout llayoutCopy ;//复制地址
		LinearLayout llayoutCode; //二维码
		LinearLayout  llayoutMsg  ;//短信
		RoundAngleImageView imageGone;
		LinearLayout includeShare;//分享父布局
		/**
		 * Set when goodCallBack opens the panel and cleared by onResume or by the cancel button.
		 */
		boolean is_open = false;//控制分享布局打开..
		Button btnShareCancal;//取消
		 /**
		  * Single-slot holder for the merged share picture, written by the image-load callback in
		  * goodCallBack.
		  */
		 Bitmap bitmap[];
		 
		 /**
		  * type is the platform name passed on to showShare. Logged-out users are sent to sign-in
		  * with type 1 instead. For is_buy 0 the picture URL is shared. Otherwise the merged
		  * bitmap is used once it is loaded, else the URL again.
		  */
		 public void share(String type)
		 {
			 if(mApp.isLogged())
			 {
				 // With local_good "base", good g1 and user u1 the link is
				 // base?good_uuid=g1&r_uuid=u1.
				 String url = shareType.local_good+"?good_uuid="+shopViewType.uuid+"&r_uuid="+mApp.getPreference("local.jycs.fox.USERID");
				 if(shopViewType.is_buy == 0)
					{
						showShare(mContext,type,true,shopViewType.name, url, shopViewType.sub_name, shopViewType.picsArr.get(0));//显示分享界面
					} else
					{
						if(bitmap != null && bitmap[0] != null)
						{
							LogUtils.e("bitmap");
							//信息不为null的使用
							showShare(mContext,type,true,shopViewType.name,url,shopViewType.sub_name, bitmap[0]);
							imageGone.setImageBitmap(bitmap[0]);
							imageGone.setVisibility(View.GONE);
						} else {
							showShare(mContext,type,true,shopViewType.name, url, shopViewType.sub_name, shopViewType.picsArr.get(0));//显示分享界面
						}
					}
			 } else
			 {
				 Intent intent = new Intent(mContext, UserSigninActivity.class);
				 intent.putExtra("type", 1);
				 startActivity(intent);
			 }
		 }
	 
	 /**
	  * Wires the share panel, the merchant phone, logistics and the two order buttons; the views
	  * must already be bound by linkUiVar.
	  */
	 public void bindListener()
	 {
		 
		//分享的取消按钮...
			btnShareCancal.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					is_open = false;
					includeShare.setVisibility(View.GONE);
				}
			});
			
			
//			qq,qq空间,新浪,微信,微信朋友圈
			llayoutQQ.setOnClickListener(new View.OnClickListener() {
				
				// Each share target passes its platform name to share.
				@Override
				public void onClick(View v) {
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
					share("SinaWeibo");
				}
			});
			// Copies the same link share builds and closes the panel.
			llayoutCopy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					String url = shareType.local_good+"?good_uuid="+shopViewType.uuid+"&r_uuid="+mApp.getPreference("local.jycs.fox.USERID");
					cm.setText(url);
					showMessage("已复制链接");
					includeShare.setVisibility(View.GONE);									
				}
			});
			
		 // A listener makes the panel clickable, so taps on its background are consumed instead of
		 // reaching the page underneath.
		 includeShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
		 
			llayoutCopy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
					cm.setText(shareType.local_good+"?good_uuid="+shopViewType.uuid+"&r_uuid="+mApp.getPreference("local.jycs.fox.USERID"));
					showMessage("已复制链接");
					includeShare.setVisibility(View.GONE);							
				}
			});
		 
		 //商家电话
		 imageTel.setOnClickListener(new View.OnClickListener() {
			
			// Empty or null tel only shows a message; otherwise call asks for confirmation with
			// the prompt.
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(orderView.tel))
				{
					call(orderView.tel,"是否拨打商家电话：");
				} else
				{
					showMessage("联系电话为空");
				}
			}
		});
		 // 查看物流: the order's logistics link, as the order list opens it
		 btnLook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity throws if nothing can handle the view intent; that is caught and
				// logged.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.kuaidi100.com/index_all.html?type="
							+ orderView.courier_code + "&postid=" + orderView.courier_no)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		 // Dispatches on the label set by callBack: delete sends action 2 and cancel sends action
		 // 1. A refund for type 1 orders sends action 4 directly. Other types open
		 // OrderServiceActivity with type 2 and an OrderType carrying status, type, pay_price and
		 // order_sn.
		 btnCancal.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
			  String textCancal=btnCancal.getText().toString();
			  if (textCancal.equals("删除订单")) {
			   flag=2;
			   new Api(actionCallBack, mApp).orderAction(orderView.order_sn, 2);// 删除订单
			  } else if (textCancal.equals("取消订单")) {
			   flag=1;
			   new Api(actionCallBack, mApp).orderAction(orderView.order_sn, 1);// 取消订单
			  } else if (textCancal.equals("申请退款")) {
			   if(orderView.type == 1)
			   {
				   flag=4;
				   new Api(actionCallBack, mApp).orderAction(orderView.order_sn, 4);// 申请退款
			   } else
			   {
			    Intent intent = new Intent(mContext, OrderServiceActivity.class);
			    OrderType orderType = new OrderType();
			    orderType.status=orderView.status;
			    orderType.type=orderView.type;
			    orderType.pay_price=orderView.pay_price;
			    orderType.order_sn=orderView.order_sn;
			    intent.putExtra("orderType", orderType);
			    intent.putExtra("type", 2);
			    mActivity.startActivity(intent);
			   }
			  }
			 }
		 });
		 // Confirm receipt sends action 3. Pay opens ShopPayActivity with type 1 and flag 2.
		 // Refund behaves as on btnCancal. The refund record opens OrderServiceInfoActivity,
		 // passing the order's own type as the type extra.
		 btnSure.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
			  String textSure=btnSure.getText().toString();
			  if(textSure.equals("确认收货"))
			  {
			   flag=3;
			   new Api(actionCallBack, mApp).orderAction(orderView.order_sn, 3);// 确认收货
			  } else if(textSure.equals("立即支付"))
			  {
			   //支付
			   Intent intent = new Intent(mContext, ShopPayActivity.class);
			   OrderType orderType=new OrderType();
			   orderType.status=orderView.status;
			   orderType.type=orderView.type;
			   orderType.pay_price=orderView.pay_price;
			   orderType.order_sn=orderView.order_sn;
			   intent.putExtra("orderType", orderType);
			   intent.putExtra("type", 1);
			   intent.putExtra("flag", 2);
			   mActivity.startActivity(intent);
			  } else if (textSure.equals("申请退款")) {
				   if(orderView.type == 1)
				   {
					   flag=4;
					   new Api(actionCallBack, mApp).orderAction(orderView.order_sn, 4);// 申请退款
				   } else
				   {
				    Intent intent = new Intent(mContext, OrderServiceActivity.class);
				    OrderType orderType = new OrderType();
				    orderType.status=orderView.status;
				    orderType.type=orderView.type;
				    orderType.pay_price=orderView.pay_price;
				    orderType.order_sn=orderView.order_sn;
				    intent.putExtra("orderType", orderType);
				    intent.putExtra("type", 2);
				    mActivity.startActivity(intent);
				   }
			  } else if (textSure.equals("退款记录")) {
				    Intent intent = new Intent(mContext, OrderServiceInfoActivity.class);
				    OrderType orderType = new OrderType();
				    orderType.status=orderView.status;
				    orderType.type=orderView.type;
				    orderType.pay_price=orderView.pay_price;
				    orderType.order_sn=orderView.order_sn;
				    intent.putExtra("orderType", orderType);
				    intent.putExtra("type", orderView.type);
				    mActivity.startActivity(intent);
			  }
			 }
		 });
	 }
	 
	 @Override
		protected void onResume()
		{
			// Closes a share panel left open when the user comes back from another screen.
			super.onResume();
			if(is_open)
			{
				is_open=false;
				SystemUtils.hiddenScrollAnim(includeShare);
			}
		}
	 /**
	  * 变量初始化
	  * */
	 public void ensureUi()
	 {
		 // The bar and scroll view stay hidden behind the loading layout until the first detail
		 // reply. The detail and share requests run independently, so shareType may still be null
		 // when the page appears.
		 setNavbarTitleText("订单详情");
		 order_sn = getIntent().getStringExtra("order_sn");
		 llayoutBtns.setVisibility(View.GONE);
		 mScrollView.setVisibility(View.GONE);
		 showLoadingLayout("努力加载中...");
		 new Api(callBack, mApp).orderDetail(order_sn);
		//初始化分享数据
		 new Api(shareCallBack, mApp).share();
	 }
	 
	 /**
	  * shareType stays null if this fails or has not returned yet; the row share button checks for
	  * that.
	  */
	 CallBack shareCallBack = new CallBack() {
			@Override
			public void onSuccess(String message) {
				Gson gson = new Gson();
				try
				{
					shareType = gson.fromJson(message, ShareType.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String message) {
				super.onFailure(message);
			}
		};
	 
	
	 /**
	  * Clears old rows first, so a refetch never duplicates goods. index is copied into a final so
	  * each row's listeners read their own good.
	  */
	 private void setGood(final ArrayList<OrderView.OrderGood> good_list)
		{
			llayoutGoods.removeAllViews();
			for(int i= 0; i < good_list.size(); i++)
			{
		  
			   final int index = i;
			   View view = mInflater.inflate(R.layout.list_item_order_shop, null);
			   
			   ImageView imageGood = (ImageView)view.findViewById(R.id.imageGood);
			   TextView textGoodName = (TextView)view.findViewById(R.id.textGoodName);
			   TextView textSpec = (TextView)view.findViewById(R.id.textSpec);
			   TextView textPrice = (TextView)view.findViewById(R.id.textPrice);
			   TextView textNum = (TextView)view.findViewById(R.id.textNum);
			   LinearLayout llayout =(LinearLayout) view.findViewById(R.id.llayout);
			   // Each row's background is set to white here.
			   llayout.setBackgroundColor(Color.parseColor("#ffffff"));
			   Button btnShare = (Button) view.findViewById(R.id.btnShare);
			   
			  
			   // Shows the default image until or unless the good's picture loads.
			   ImageLoaderUtil.setImage(imageGood, good_list.get(i).image,R.mipmap.default_image150);
			   textGoodName.setText(good_list.get(i).good_name);
			   // Null or empty spec shows as empty text.
			   if(good_list.get(i).spec_detail != null && good_list.get(i).spec_detail.length() >0)
			   {
				   textSpec.setText(good_list.get(i).spec_detail);
			   } else {
				   textSpec.setText("");
			   }
			   imageGood.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// select tells the shared goodCallBack what to do with the good detail: 0
						// opens the good page and 1 opens the share panel. It and uuid are read
						// when the reply arrives, so the last tapped good wins.
						select = 0;
						uuid = good_list.get(index).good_uuid;
						new Api(goodCallBack, mApp).goodDetail(uuid, mApp.getPreference("local.jycs.fox.LAT"),mApp.getPreference("local.jycs.fox.LNG"));
					}
				});
			   btnShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The panel's targets all read shareType, which a failed or pending request leaves null.
						if (shareType == null) {
							showMessage("暂无分享信息");
							return;
						}
						uuid = good_list.get(index).good_uuid;
						select =1;
						new Api(goodCallBack, mApp).goodDetail(uuid, mApp.getPreference("local.jycs.fox.LAT"),mApp.getPreference("local.jycs.fox.LNG"));
					}
				});
			   // Price and count are shown as sent, prefixed with ￥ and x.
			   textPrice.setText("￥" + good_list.get(i).good_price);
			   textNum.setText("x" + good_list.get(i).good_num);
			  
				// Rows appear in list order.
				llayoutGoods.addView(view);
				
			}
		}
}

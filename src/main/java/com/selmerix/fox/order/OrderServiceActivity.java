/*
 * Lets the user file a refund request for the order passed in the intent. On start it shows the
 * refundable amount and loads refund reasons into the spinner; the selected reason supplies the
 * category id. Photos picked through an image dialog are uploaded and kept with their bitmaps in
 * msgTypes, which setImages redraws as thumbnails, and tapping a thumbnail asks whether to delete
 * it. Submitting builds a summary text from the order type and status, joins up to three uploaded
 * paths, and sends everything; on success it broadcasts an order update and closes the screen.
 */
package com.selmerix.fox.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.CategoryTuiType;
import com.selmerix.fox.type.MsgType;
import com.selmerix.fox.type.OrderType;
import com.selmerix.fox.user.UserSigninActivity;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OrderServiceActivity extends FLActivity {

	// 对象
	LayoutInflater mInflater;

	OrderType orderType;

	DisplayMetrics dm;

	/**
	 * Refund reasons from serviceCategoryList; null until that request succeeds, and the spinner
	 * listener indexes into it by position.
	 */
	ArrayList<CategoryTuiType> items = null;

	/**
	 * Uploaded images in upload order, shared by the upload callback, the submit handler, the
	 * delete dialog and setImages.
	 */
	ArrayList<MsgType> msgTypes = new ArrayList<MsgType>();

	/**
	 * Bitmap held between imageDialogCallback and callBackupload; the upload callback attaches it
	 * to the parsed result and clears it, and a second pick made before the first upload returns
	 * replaces it.
	 */
	Bitmap bmp;

	int flag = 0;

	/**
	 * Image chosen for deletion in setImages; the dialog's confirm button removes every entry that
	 * has its path.
	 */
	MsgType msgType_remove = null;

	// 控件
	TextView textMoney, textDesc, textType, textReason;

	EditText editContent;

	Button btnSub;

	Spinner spinner2;

	LinearLayout llayoutImages;

	ImageView imageView;

	// 变量
	int type, category_id;

	String pics = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_order_tui);

		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		linkUiVar();
		bindListener();
		ensureUi();

		setSwipeBackEnable(true);

	}

	@Override
	public void linkUiVar() {

		textMoney = (TextView) findViewById(R.id.textMoney);

		textDesc = (TextView) findViewById(R.id.textDesc);

		editContent = (EditText) findViewById(R.id.editContent);

		btnSub = (Button) findViewById(R.id.btnSub);

		textType = (TextView) findViewById(R.id.textType);

		spinner2 = (Spinner) findViewById(R.id.spinner2);

		textReason = (TextView) findViewById(R.id.textReason);

		llayoutImages = (LinearLayout) findViewById(R.id.llayoutImages);

		imageView = (ImageView) findViewById(R.id.imageView);

	}

	@Override
	public void bindListener() {

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BuildImageDialog(mContext, imageDialogCallback);

			}
		});
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The reason text comes from CategoryTuiType.toString(), and its id becomes the
				// category_id sent with the submission.
				textReason.setText(items.get(position).toString());
				category_id = items.get(position).id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String desc = editContent.getText().toString();
				String reason = textReason.getText().toString();

				String content = "";

				// Type 1 describes an unconsumed service. Otherwise the text depends on order
				// status, where 1 means not shipped and 2 means not received; any other status
				// leaves content empty.
				if (type == 1) {
					content = "发起了退款申请，消费状态：未消费，原因："
							+ reason + "，金额："
							+ orderType.pay_price + "元";
				} else {
					if (orderType.status == 1) {
						content = "发起了退款申请，货物状态：未发货，原因："
								+ reason + "，金额："
								+ orderType.pay_price + "元";
					} else if (orderType.status == 2) {
						content = "发起了退款申请，货物状态：未收货，原因："
								+ reason + "，金额："
								+ orderType.pay_price + "元";
					}
				}

				hideSoftInput(editContent);

				showLoadingLayout("正在提交，请稍后...");
				// Reset on every submit so a repeated tap does not keep paths from the previous
				// attempt.
				pics = "";
				if(msgTypes.size()>0){
					
					for (int i = 0; i < msgTypes.size(); i++) {
					// Entries whose path contains a space or is longer than 50 characters are
					// removed from msgTypes itself; i-- keeps the loop on the element that shifted
					// into the removed slot.
					if (msgTypes.get(i).path.contains(" ")
							|| msgTypes.get(i).path.length() > 50) {

						msgTypes.remove(i);
						i--;
					}
				}

				ArrayList<MsgType> firstThree = new ArrayList<MsgType>();
				// Only the first three remaining images are sent.
				if (msgTypes.size() > 3) {
					firstThree.addAll(msgTypes.subList(0, 3));

				} else {

					firstThree.addAll(msgTypes);

				}

				for (int i = 0; i < firstThree.size(); i++) {
					if (firstThree.get(i).path != null&& firstThree.get(i).path.length() > 0) {
						pics = pics + firstThree.get(i).path + ",";
					}
				}
					
				}
				
				// Drops the trailing comma, so paths a and b build "a,b," and become "a,b".
				if (pics.length() > 0) {
					pics = pics.substring(0, pics.length() - 1);
				}
				
				new Api(submitCallBack, mApp).submitService(orderType.order_sn,orderType.pay_price, category_id,content,desc,pics);

				

			}
		});
	}

	@Override
	public void ensureUi() {

		orderType = (OrderType) getIntent().getSerializableExtra("orderType");
		type = getIntent().getIntExtra("type", 0);

		setNavbarTitleText("申请退款");

		textType.setText("退款");

		// The amount labels are filled only when the orderType extra is present; the hint shows
		// the pay price together with the courier fee.
		if (orderType != null) {

			textMoney.setText("￥"
					+ orderType.pay_price);
			textDesc.setText("（最多退款"
					+ orderType.pay_price + "元，含发货邮费"
					+ orderType.courier_price + "元）");
		}

		
		new Api(callBack, mApp).serviceCategoryList();

		 

		// Confirm button of the dialog opened from setImages. It removes every image matching
		// msgType_remove's path, so a thumbnail tap must have set that field first.
		getSure().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for (int i = 0; i < msgTypes.size(); i++) {
					if (msgTypes.get(i).path.equals(msgType_remove.path)) {

						msgTypes.remove(i);
						i--;
					}
				}
				showMessage("删除图片成功");
				for (int i = 0; i < msgTypes.size(); i++) {

					if (msgTypes.get(i).path != null
							&& msgTypes.get(i).path.length() > 0) {
						String path = msgTypes.get(i).path + ",";

						LogUtils.e("pxxxxath:" + path);

					}
				}

				setImages(msgTypes);

				getDialog().setVisibility(View.GONE);

			}
		});

	}

	CallBack callBack = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<CategoryTuiType>>() {
			}.getType();
			try {
				// The spinner adapter is built straight from the parsed list; on bad JSON the
				// exception is printed and the spinner keeps its previous adapter.
				items = gson.fromJson(response, listType);

				ArrayAdapter<CategoryTuiType> adapter = new ArrayAdapter<CategoryTuiType>(
						mActivity, R.layout.simple_spinner_item2, items);
				spinner2.setAdapter(adapter);

			} catch (JsonSyntaxException e) {

				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}
	};

	CallBack submitCallBack = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();

			try {

				showMessage("提交成功");

				editContent.setText("");
				// Sends the order-update broadcast before the activity finishes.
				sendBroadcast("jycs.fox.city.ORDER_UPDATE");

				finish();
			} catch (JsonSyntaxException e1) {

				e1.printStackTrace();
			}

		}

		@Override
		public void onFailure(String message) {
			dismissLoadingLayout();
			// A message containing "登录" (login) clears the stored token, phone and push
			// preferences and opens sign-in; any other message is shown as it is.
			if (message.contains("登录")) {
				showMessage("登录状态失效，请重新登录");

				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);

			} else {
				showMessage(message);
			}

		}
	};

	CallBack imageDialogCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {

			bmp = (Bitmap) getExtra();

			// Uploads using the dialog's response string with a 180x180 size argument, while the
			// bitmap from getExtra waits in bmp for the result.
			new Api(callBackupload, mApp).upload(response, "180x180");

		}
	};

	CallBack callBackupload = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();

			try {
				MsgType msgType = gson.fromJson(response, MsgType.class);
				if (msgType != null) {
					// Pairs the held bitmap with the parsed upload result for thumbnail display,
					// then clears the shared field.
					msgType.bmp = bmp;
					msgTypes.add(msgType);
					// 上传成功后，将Bitmap对象释放
					bmp = null;

					setImages(msgTypes);

				}

			} catch (JsonIOException e) {

				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			if (message.contains("登录")) {
				showMessage("登录状态失效，请重新登录");

				mApp.setPreference("local.jycs.fox.token", "");
				mApp.setPreference("local.jycs.fox.phone", null);
				mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
				Intent intent = new Intent();
				intent.setClass(mContext, UserSigninActivity.class);
				mActivity.startActivity(intent);

			} else {
				showMessage(message);
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void setImages(final ArrayList<MsgType> images) {
		llayoutImages.removeAllViews();
		int count = images.size();
		// At three or more images the add-image view is hidden, in line with the three-image limit
		// applied at submit.
		if (count >= 3) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);

		}
		for (int i = 0; i < count; i++) {
			final int index = i;
			ImageView image = new ImageView(mContext);

			// Sizes are in dp scaled by density: at density 2.0 each thumbnail is 180x180 px with
			// a 20 px right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (90 * dm.density),
					(int) (90 * dm.density)); // 宽，高
			params.rightMargin = (int) (10 * dm.density);

			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			image.setImageBitmap(images.get(i).bmp);

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// delete
					flag = index;

					msgType_remove = images.get(index);
					showDialog("友情提示", "是否删除该张图片？", "取消", "删除");
				}

			});

			llayoutImages.addView(image);

		}
	}

}

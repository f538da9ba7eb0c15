/*
 * Tests the refund request of a paid mall order: the detail's 申请退款 button opens
 * OrderServiceActivity, where a reason, a camera picture and a note are given and submitted. The
 * server's state is then checked, an answer from the shop is put straight into that state, and the
 * record screen lists both messages. A second test picks four pictures in a row and checks how
 * many reach the server.
 */
package com.selmerix.fox.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.server.State;
import com.selmerix.fox.type.OrderType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** An after-sale (refund) request with a picture, and its record with the shop's answer. */
public class OrderServiceActivityTest extends OrderTestCase {

	@Test
	public void asksForARefundWithAPictureAndReadsTheAnswers() {
		signIn();
		// A mall order (type 2) in status 1, for which the detail offers 申请退款.
		State.Order paid = order(2, 1, "M04");
		OrderCountryViewActivity view = open(OrderCountryViewActivity.class, new Intent().putExtra("order_sn", paid.order_sn));
		TextView sure = view.findViewById(R.id.btnSure);
		// The button gets this text only once the order detail has loaded.
		waitFor("申请退款", () -> "申请退款".equals(sure.getText().toString()));
		sure.performClick();
		OrderServiceActivity service = next(view, OrderServiceActivity.class);
		assertTrue(texts(service).containsAll(Arrays.asList("￥128.00", "（最多退款128.00元，含发货邮费0.00元）")));

		Spinner reasons = service.findViewById(R.id.spinner2);
		// The spinner has no adapter until the reasons have arrived, so selecting earlier would do
		// nothing.
		waitFor("the reasons", () -> reasons.getAdapter() != null);
		reasons.setSelection(1);
		TextView reason = service.findViewById(R.id.textReason);
		waitFor("the reason chosen", () -> "退货退款".equals(reason.getText().toString()));

		service.findViewById(R.id.imageView).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(picker).clickOnItem(0); // 拍照
		// Picker item 0 starts a camera intent for a result; it is answered with RESULT_OK and a
		// 60x60 bitmap in the data extra.
		Intent camera = shadowOf(service).getNextStartedActivityForResult().intent;
		shadowOf(service).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		LinearLayout pictures = service.findViewById(R.id.llayoutImages);
		waitFor("the uploaded picture", () -> pictures.getChildCount() == 1);

		((EditText) service.findViewById(R.id.editContent)).setText("苹果有磕碰");
		service.findViewById(R.id.btnSub).performClick();
		waitForToast("提交成功");
		// Submitting moves the order to status -3, and the request is stored as the first service
		// message with the reason as title.
		assertEquals(-3, paid.status);
		State.ServiceMessage asked = server.state().serviceMessages.get(0);
		assertEquals("退货退款", asked.title);
		assertEquals("发起了退款申请，货物状态：未发货，原因：退货退款，金额：128.00元，说明：苹果有磕碰", asked.content);
		// The picture is sent as an upload address on the test server's port with a numeric file
		// name.
		assertTrue(asked.pics.matches("http://127\\.0\\.0\\.1:\\d+/media/upload/\\d+\\.jpg"));

		// the shop answers from its back office
		State.ServiceMessage answer = new State.ServiceMessage();
		answer.order_sn = paid.order_sn;
		answer.title = "商家回复";
		answer.content = "同意退款，请将商品寄回";
		answer.created_at = "2024-06-02 09:00:00";
		server.state().serviceMessages.add(answer);

		// The button switches to the record once a service message for the order exists.
		waitFor("退款记录", () -> "退款记录".equals(sure.getText().toString()));
		sure.performClick();
		OrderServiceInfoActivity record = next(view, OrderServiceInfoActivity.class);
		PullToRefreshListView list = record.findViewById(R.id.listview);
		// Two rows: the request first, then the shop's answer.
		waitFor("the messages", () -> rows(list).size() == 2);
		List<View> rows = rows(list);
		assertEquals("退货退款", ((TextView) rows.get(0).findViewById(R.id.textTitle)).getText().toString());
		assertEquals("同意退款，请将商品寄回", ((TextView) rows.get(1).findViewById(R.id.textContent)).getText().toString());
	}

	@Test
	public void picturesPickedFasterThanTheyUploadSendTheFirstThree() {
		signIn();
		// The screen is opened directly with a hand-built paid OrderType, skipping the order
		// detail.
		OrderType paid = new OrderType();
		paid.order_sn = order(2, 1, "M04").order_sn;
		paid.status = 1;
		paid.pay_price = "128.00";
		OrderServiceActivity service = open(OrderServiceActivity.class, new Intent().putExtra("orderType", paid).putExtra("type", 2));
		((Spinner) service.findViewById(R.id.spinner2)).setSelection(1);
		for (int i = 0; i < 4; i++) {
			service.findViewById(R.id.imageView).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(service).receiveResult(shadowOf(service).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		}
		LinearLayout pictures = service.findViewById(R.id.llayoutImages);
		// All four pictures show, yet the submitted pics list holds only three comma-separated
		// addresses.
		waitFor("the uploaded pictures", () -> pictures.getChildCount() == 4);
		service.findViewById(R.id.btnSub).performClick();
		waitForToast("提交成功");
		assertEquals(3, server.state().serviceMessages.get(0).pics.split(",").length);
	}
}

/*
 * Tests of the about screen's update check, which compares the app's versionName with the
 * "version" string of the server state's version object. A tap on llayoutVerson repeats the check;
 * a newer server version opens a dialog whose btnSure queues a DownloadManager request for the
 * server's url.
 */
package com.selmerix.fox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.selmerix.fox.R;

import org.junit.Test;

/** The about screen: the version and the update. */
public class AboutusActivityTest extends UserTestCase {

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() {
		AboutusActivity about = open(AboutusActivity.class);
		waitForText(about, "已是最新版本");
		assertTrue(texts(about).contains("当前版本：v 1.0.0"));
		tap(about, R.id.llayoutVerson);
		// With the server version equal to the app's 1.0.0, a tap only toasts.
		waitForToast("当前应用已是最新版本");

		JsonObject version = server.state().version.getAsJsonObject();
		// Changing the server's object in place changes what the next check reads, without
		// reopening the screen.
		version.addProperty("version", "1.1.0");
		tap(about, R.id.llayoutVerson);
		View dialog = about.findViewById(R.id.llayoutDialog);
		waitFor("the update dialog", () -> dialog.getVisibility() == View.VISIBLE);
		tap(about, R.id.btnSure);
		waitForToast("开始下载新版本");
		DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
		// The queued request's URI must equal the server's url, and the dialog hides after
		// confirming.
		assertEquals(version.get("url").getAsString(), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertEquals(View.GONE, dialog.getVisibility());
	}

	@Test
	public void versionPartsCompareAsNumbers() {
		// App 1.9 against server 1.10: as text, "1.10" sorts before "1.9", but part by part 10 >
		// 9, so "有新版本" must show.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		server.state().version.getAsJsonObject().addProperty("version", "1.10");
		AboutusActivity about = open(AboutusActivity.class);
		waitForText(about, "有新版本");
	}
}

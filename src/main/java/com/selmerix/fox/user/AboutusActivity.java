/*
 * Shows the installed version and compares it with the one the server reports, using one shared
 * callback whose reaction depends on the type field. ensureUi sends the first request with type 0,
 * so that answer only changes the textTip label. A tap on the version row sets type to 1, after
 * which each answer gives a toast or opens the in-page update dialog. The dialog's confirm button
 * reads version.url from the last parsed answer and hands it to downloadApk, which queues the file
 * with the system DownloadManager.
 */
package com.selmerix.fox.user;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.Version;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;

import java.util.Random;

/**
 * 关于我们
 *
 * Shows the current version and checks for a newer one. The check runs silently on open and
 * again with feedback when the version row is tapped.
 */
@SuppressLint("NewApi")
public class AboutusActivity extends FLActivity {
    LinearLayout llayoutVerson;
    LinearLayout llayoutDialog;
    ImageButton btnBack;
    private Button btnSure;
    private Button btnCancel;
    /**
     * Last parsed server answer. The dialog only becomes visible in the branch where this is
     * non-null and newer, so btnSure can read its url.
     */
    Version version;
    private TextView textVersion;
    private TextView textTip;
    private String current_version;//当前版本号
    int type = 0;//0默认，检测最新版本，1，点击检测时，标记，提示信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // linkUiVar must run before bindListener and ensureUi, because both use the views it looks
        // up.
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_about);
        linkUiVar();
        bindListener();
        ensureUi();
        setSwipeBackEnable(false);
    }

    @Override
    public void linkUiVar() {
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnSure = (Button)findViewById(R.id.btnSure);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        llayoutVerson = (LinearLayout)findViewById(R.id.llayoutVerson);
        llayoutDialog = (LinearLayout)findViewById(R.id.llayoutDialog);
        textVersion = (TextView)findViewById(R.id.textVersion);
        textTip = (TextView)findViewById(R.id.textTip);
    }

    @Override
    public void bindListener() {
        //弹出框外按钮和弹出框点击消失事件
        llayoutDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
            }
        });
        //确认更新按钮点击事件
        btnSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(version.url);
                llayoutDialog.setVisibility(View.GONE);
            }
        });
        //检测版本更新点击事件
        llayoutVerson.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never reset to 0, so after the first tap every later answer is reported with a
                // toast or the dialog.
                type=1;
                new Api(callback, mApp).version();
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("关于我们");
        current_version = getVersion();
        textVersion.setText("当前版本：v "+current_version);
        new Api(callback, mApp).version();
    }


    CallBack callback = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // Gson returns null for an empty body, which the next test treats as up to date. A
                // JsonSyntaxException skips both branches and leaves the label unchanged.
                version = gson.fromJson(response, Version.class);
                // Up to date when the body parses to null, has no version, or its version is not
                // greater than current_version, compared part by part (compareVersion).
                if(version==null || version.version ==null ||  compareVersion(version.version, current_version)<=0){
                    if(type==0){
                        textTip.setText("已是最新版本");
                    }else{
                        showMessage("当前应用已是最新版本");
                    }
                }else{
                    if(type==0){
                        textTip.setText("有新版本");
                    }else{
                        llayoutDialog.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        };

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            // Failures give a toast whatever type is.
            showMessage(strMsg);
        }
    };

    // Compares dotted versions part by part, numbers as numbers (1.10 is newer than 1.9); a
    // missing part counts as 0.
    private static int compareVersion(String a, String b) {
        // split takes a regex, so the dot is escaped. A string without dots gives a single part.
        String[] as = a.split("\\."), bs = b.split("\\.");
        // Example: 1.10 against 1.9 gives 1-1=0, then 10-9=1, so the server's version counts as
        // newer. 2.0 against 2 compares the missing part as 0 and returns 0, meaning equal.
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            String x = i < as.length ? as[i] : "0", y = i < bs.length ? bs[i] : "0";
            // Parts that are not 1 to 9 digits fall back to String.compareTo, which orders by
            // character. Nine digits keep parseInt within int range and the difference below
            // 1,000,000,000, so the subtraction cannot overflow; callers use only the sign.
            int d = x.matches("\\d{1,9}") && y.matches("\\d{1,9}") ? Integer.parseInt(x) - Integer.parseInt(y) : x.compareTo(y);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void downloadApk(String url) {
        try {
            Random ran = new Random(System.currentTimeMillis());
            // The random suffix between 0 and 99999 makes a repeated download unlikely to reuse an
            // earlier file name.
            String filename = "enjoyfox.upgrade." + ran.nextInt(100000) + ".apk";

            Request request = new Request(Uri.parse(url));
            String appname = mContext.getResources().getString(R.string.app_name);
            request.setDescription(appname);
            request.setTitle("开始下载新版本");
            String downloaddir = Environment.DIRECTORY_DOWNLOADS;
            if(downloaddir.contains("://")){
                downloaddir = "download";
            }
            // The result of mkdir is ignored. If the directory cannot be used,
            // setDestinationInExternalPublicDir throws and the catch shows the error toast.
            Environment.getExternalStoragePublicDirectory(downloaddir).mkdir();
            request.setDestinationInExternalPublicDir(downloaddir,filename);
            DownloadManager manager = (DownloadManager)mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once. The system service then downloads in the background and
            // shows the title and description set above.
            manager.enqueue(request);
            NotificationsUtil.ToastLongMessage(mContext, "开始下载新版本");
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("下载文件出错");
        }
    }
}

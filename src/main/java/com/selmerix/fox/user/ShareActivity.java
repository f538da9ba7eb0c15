/*
 * Shows an app-sharing screen built around a download link. ensureUi requests share data through
 * Api. callBack parses the reply into shareType and renders a QR code of download_url into an
 * image view that linkUiVar has sized and positioned by screen density. btnShare opens the
 * includeShare panel only once shareType exists. Every entry then works from download_url: the
 * platform entries pass it to showShare with the reply's title, text and the QR bitmap, copy puts
 * it on the clipboard, and code saves a generated QR image of it. is_open lets onResume hide the
 * panel after the user comes back from another app.
 */
package com.selmerix.fox.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.ShareType;
import com.selmerix.fox.utils.SystemUtils;
import com.selmerix.fox.utils.Validate;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.util.Hashtable;

public class ShareActivity extends FLActivity{

    Button btnShare,btnShareCancal;
    LinearLayout llayoutWeixin;
    LinearLayout llayoutFriend;
    LinearLayout llayoutQQ;
    LinearLayout llayoutQzone;
    LinearLayout llayoutMsg;
    LinearLayout llayoutSina;
    LinearLayout llayoutCopy;
    LinearLayout llayoutCode;

    LinearLayout includeShare;

    /**
     * Pixel size of the rendered QR bitmap. The image view's on-screen size is set separately in
     * linkUiVar.
     */
    private int QR_WIDTH=500;
    private int QR_HEIGHT=500;
    ImageView image;
    /**
     * Filled by createQRImage and reused as the share image. It is null until a reply carries a
     * non-null download_url.
     */
    Bitmap bitmap;

    /**
     * Set only by callBack. Every panel entry reads it directly, depending on btnShare having
     * opened the panel.
     */
    ShareType shareType;
    boolean is_open = false;

    CallBack callBack = new CallBack(){
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try{
                // A parse exception keeps the old value, which is null at first, and Gson yields
                // null for an empty reply. Either way the panel stays closed.
                shareType = gson.fromJson(response, ShareType.class);
                if (shareType!=null && shareType.download_url!=null){
                    createQRImage(shareType.download_url);
                }
            }catch (JsonParseException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            // Failure handling is left to the base CallBack, and nothing on this screen changes.
            super.onFailure(message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_user_share);

        // linkUiVar must run first, because the listeners and the reply handler use the fields it
        // assigns.
        linkUiVar();
        bindListener();
        ensureUi();

        setSwipeBackEnable(true);
    }

    @Override
    public void linkUiVar() {
        image = (ImageView) findViewById(R.id.image);

        // Gives the QR view a 70dp square placed at 130dp from the left. The top margin is 166dp
        // on HUAWEI and 178dp otherwise. At density 3.0 this gives a 210px square at left 390px,
        // with top 498px on HUAWEI or 534px elsewhere.
        if (Build.MANUFACTURER.equals("HUAWEI")){
            float density = ((FLActivity)mActivity).getMetricsDensity();
            // These are RelativeLayout params, so the image view's parent in activity_user_share
            // must be a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(70*density),(int)(70*density));
            params.setMargins((int)(130*density),(int)(166*density),0,0);
            image.setLayoutParams(params);
        }else if (Build.MANUFACTURER.equals("Xiaomi")){
            float density = ((FLActivity)mActivity).getMetricsDensity();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(70*density),(int)(70*density));
            params.setMargins((int)(130*density),(int)(178*density),0,0);
            image.setLayoutParams(params);
        }else{
            float density = ((FLActivity)mActivity).getMetricsDensity();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(70*density),(int)(70*density));
            params.setMargins((int)(130*density),(int)(178*density),0,0);
            image.setLayoutParams(params);
        }

        btnShare = (Button) findViewById(R.id.btnShare);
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

    @Override
    public void bindListener() {

        // 分享App
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's targets all read shareType, which a failed or pending request leaves null.
                if (shareType == null){
                    showMessage("暂无分享信息");
                    return;
                }
                is_open = true;
                includeShare.setVisibility(View.VISIBLE);
            }
        });

        // A listener makes the panel clickable, so touches on its empty area stop here instead of
        // reaching the screen behind.
        includeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        // Resetting is_open keeps onResume from acting on a panel the user already closed.
        btnShareCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_open = false;
                includeShare.setVisibility(View.GONE);
            }
        });

        // QQ
        llayoutQQ.setOnClickListener(new View.OnClickListener() {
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

        // 微信
        llayoutWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share("Wechat");
            }
        });

        // 朋友圈
        llayoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share("WechatMoments");
            }
        });

        //  信息
        llayoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 微博
        llayoutSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share("SinaWeibo");
            }
        });

        // 复制链接
        llayoutCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw download_url. Unlike the other share screen, this one adds no
                // user-id parameter.
                cm.setText(shareType.download_url);
                showMessage("已复制链接");
                includeShare.setVisibility(View.GONE);
            }
        });

        // 生成二维码
        llayoutCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves a fresh image made by Validate.createQRImage from download_url. The bitmap
                // displayed on screen is not the one saved.
                Validate.saveImageToGallery(mContext, Validate.createQRImage(shareType.download_url));
                showMessage("二维码已保存到相册");
                includeShare.setVisibility(View.GONE);
            }
        });

    }

    public void share(String platform){
        // Sends the reply's title, download_url and text to the named platform, together with the
        // QR bitmap, which may be null.
        showShare(mContext, platform, true, shareType.title, shareType.download_url, shareType.text,bitmap);
    }


    @Override
    public void ensureUi() {
        setNavbarTitleText("分享APP");
        // The request completes asynchronously through callBack, so shareType is null right after
        // this call.
        new Api(callBack, mApp).share();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the panel was opened before the activity paused, for example for a share target, it
        // is handed to SystemUtils.hiddenScrollAnim once and the flag is cleared.
        if (is_open){
            SystemUtils.hiddenScrollAnim(includeShare);
            is_open = false;
        }
    }


    //  生成二维码
    public void createQRImage(String path){
        try
        {
            // Null or empty input returns immediately, leaving bitmap and image as they were.
            if (path == null || "".equals(path) || path.length() < 1)
            {
                return;
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint controls how non-ASCII characters in the URL become QR bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A WriterException thrown here is only printed by the catch below, so a failed encode
            // keeps the previous bitmap.
            BitMatrix bitMatrix = new QRCodeWriter().encode(path,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Maps the matrix into a row-major ARGB buffer. For example, x=10, y=1 goes to index
            // 1*500+10 = 510, black if set and white if not.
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
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH, matching the row layout used when filling the buffer.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // Displays the bitmap. The same instance is what share() later attaches.
            image.setImageBitmap(bitmap);
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }
    }

}

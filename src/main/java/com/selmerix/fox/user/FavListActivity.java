/*
 * Shows the user's favourite goods in a pull-to-refresh list driven by FavGoodsList, which is
 * given this activity. Public helpers swap between the list and empty layouts and toggle the right
 * navbar button. Clearing takes two steps: the navbar button only opens a confirmation overlay,
 * and confirming hides it and calls delMyCollect on the Api, whose success callback reloads the
 * list.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.list.FavGoodsList;
import com.selmerix.fox.utils.ImageLoaderUtil;
import com.selmerix.fox.widget.FLActivity;
import com.mslibs.api.CallBack;

public class FavListActivity extends FLActivity {
    private PullToRefreshListView listView;
    FavGoodsList favGoodsList;
    LinearLayout llayoutList, includEmpty, llayoutDialog;
    TextView textEmpty, textTip, textDesc, textGoadd;
    ImageView imageEmpty;
    Button btnCancel, btnSure;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_fav);

        linkUiVar();

        bindListener();

        ensureUi();
        setSwipeBackEnable(false);
    }

    @Override
    public void linkUiVar() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
        textEmpty = (TextView) findViewById(R.id.textEmpty);
        textTip = (TextView) findViewById(R.id.textTip);
        textDesc = (TextView) findViewById(R.id.textDesc);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSure = (Button) findViewById(R.id.btnSure);
        llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
        imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
        // The empty layout shows this image, while textGoadd and textEmpty start hidden below
        // unless other code makes them visible.
        ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.empty_fav);
        textGoadd = (TextView) findViewById(R.id.textGoadd);
        textGoadd.setVisibility(View.GONE);
        textEmpty.setText("温馨提示，您还没有添加任何收藏，\n快去收集心仪的商品吧～");
        textEmpty.setVisibility(View.GONE);
    }

    @Override
    public void bindListener() {
        // Swallow clicks so taps on the dialog overlay do not fall through
        llayoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden before the request starts, and the outcome is handled by
                // clearCallback.
                llayoutDialog.setVisibility(View.GONE);
                new Api(clearCallback, mApp).delMyCollect();
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("我的收藏");
        // Created after linkUiVar so listView is already bound; the list receives this activity.
        favGoodsList = new FavGoodsList(listView, this);

        getRight().setText("清空");

        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted here; deletion waits for btnSure in the overlay.
                delMyCollect();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void showRight() {
        hideRight(false);
    }


    public void disshowRight() {
        hideRight(true);
    }


    public void delMyCollect() {
        // The overlay's title and text views are written on each call, so the dialog always shows
        // the clear-favourites wording.
        textTip.setText("清空收藏");
        textDesc.setText("确定要清空收藏的商品吗？");
        llayoutDialog.setVisibility(View.VISIBLE);
    }


    public void showEmpty() {
        includEmpty.setVisibility(View.VISIBLE);
        llayoutList.setVisibility(View.GONE);
    }


    public void disshowEmpty() {
        includEmpty.setVisibility(View.GONE);
        llayoutList.setVisibility(View.VISIBLE);
    }


    CallBack clearCallback = new CallBack() {
        @Override
        public void onSuccess(String result) {
            showMessage("清空成功！");
            // Reloads the list so the cleared items disappear.
            favGoodsList.refreshStart();
        }

        @Override
        public void onFailure(String errorMsg) {
            super.onFailure(errorMsg);
            // On failure the error text is shown and the list is left as it was.
            showMessage(errorMsg);
        }
    };

}

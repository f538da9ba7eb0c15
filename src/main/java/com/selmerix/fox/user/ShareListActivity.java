/*
 * Shows the user's shared-items list. ensureUi sets the title and the empty-state text, then
 * builds a ShareList around the pull-to-refresh list view and this activity. showEmpty and
 * disshowEmpty switch between the empty view and the list container. Swipe-back is turned off for
 * this screen.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.ShareList;
import com.selmerix.fox.widget.FLActivity;

public class ShareListActivity extends FLActivity {

    private PullToRefreshListView listView;
    ShareList shareList;

    LinearLayout llayoutList;
    LinearLayout includEmpty;
    TextView textEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_user_share_list);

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
    }

    @Override
    public void bindListener() {
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("我是享客");
        textEmpty.setText("还没有分享商品，赶紧去分享吧！");
        // The ShareList receives both the list view and this activity, so it can reach showEmpty
        // and disshowEmpty.
        shareList = new ShareList(listView, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the whole list container, not just the list, while the empty view is shown.
     */
    public void showEmpty(){
        includEmpty.setVisibility(View.VISIBLE);
        llayoutList.setVisibility(View.GONE);
    }

    /**
     * Reverses showEmpty: the list container becomes visible and the empty view is removed from
     * layout.
     */
    public void disshowEmpty(){
        includEmpty.setVisibility(View.GONE);
        llayoutList.setVisibility(View.VISIBLE);
    }
}

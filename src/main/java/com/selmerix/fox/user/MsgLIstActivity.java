/*
 * Shows system messages in a pull-to-refresh list built by SystemMsgList, passing along the "type"
 * intent extra. Opening the screen first sends the MSG_LOOK broadcast. The public showEmpty and
 * disshowEmpty methods swap the list container and the empty layout.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.SystemMsgList;
import com.selmerix.fox.widget.FLActivity;

public class MsgLIstActivity extends FLActivity {
    private PullToRefreshListView listview;
    LinearLayout llayoutList, includEmpty;
    SystemMsgList mSystemMsgList;
    /**
     * Linked but never written here, so the empty layout keeps whatever text its layout defines.
     */
    TextView textEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_list);

        linkUiVar();

        bindListener();

        ensureUi();
        setSwipeBackEnable(false);
    }

    @Override
    public void linkUiVar() {
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
        textEmpty = (TextView) findViewById(R.id.textEmpty);
    }

    @Override
    public void bindListener() {
    }

    @Override
    public void ensureUi() {
        // Sent from ensureUi, which onCreate runs once per instance, so each opening of the screen
        // broadcasts MSG_LOOK once.
        sendBroadcast("jycs.fox.city.MSG_LOOK");

        setNavbarTitleText("系统消息");

        // A missing "type" extra yields 0, which is passed to SystemMsgList unchanged.
        int type = getIntent().getIntExtra("type", 0);

        mSystemMsgList = new SystemMsgList(listview, this, type);
    }


    public void showEmpty() {
        includEmpty.setVisibility(View.VISIBLE);
        llayoutList.setVisibility(View.GONE);
    }


    /**
     * Exact inverse of showEmpty: the empty layout is hidden and the list container is shown.
     */
    public void disshowEmpty() {
        includEmpty.setVisibility(View.GONE);
        llayoutList.setVisibility(View.VISIBLE);
    }
}

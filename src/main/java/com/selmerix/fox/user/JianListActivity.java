/*
 * Hosts a pull-to-refresh list backed by JianList, which is handed this activity. The public
 * showEmpty and disshowEmpty methods swap visibility between the list container and the empty
 * layout, whose message ensureUi sets. No listeners are bound.
 */
package com.selmerix.fox.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.fox.R;
import com.selmerix.fox.list.JianList;
import com.selmerix.fox.widget.FLActivity;

public class JianListActivity extends FLActivity {
    private PullToRefreshListView listView;
    JianList jianList;
    LinearLayout llayoutList, includEmpty;
    TextView textEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_jian_list);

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
        setNavbarTitleText("我是荐客");
        // Set before JianList is created, so the message is already in place whenever the empty
        // layout is shown.
        textEmpty.setText("还没有荐客，赶紧去推荐吧！");
        jianList = new JianList(listView, this);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * showEmpty and disshowEmpty set the same two views to opposite visibilities, so exactly one
     * of list and empty layout is visible after either call.
     */
    public void showEmpty() {
        includEmpty.setVisibility(View.VISIBLE);
        llayoutList.setVisibility(View.GONE);
    }


    public void disshowEmpty() {
        includEmpty.setVisibility(View.GONE);
        llayoutList.setVisibility(View.VISIBLE);
    }


}

/*
 * Loads the user's profile through info(), fills an edit form with nickname, sex, avatar and a
 * province/city/area address, and submits the changes. ensureUi starts infoCallback. Its success
 * asks for provinces, and each level's callback fills its wheel and asks for the next level:
 * directly when the wheel's index stays the same, or through onChanged when setCurrentItem moves
 * it. selectPro, selectCity and selectArea hold the chosen entries and are shared by the wheels,
 * the confirm button and the submit handler. prefill decides whether each load restores the saved
 * ids. A picked avatar is uploaded at once through its own request, apart from the form submit.
 */
package com.selmerix.fox.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.fox.R;
import com.selmerix.fox.api.Api;
import com.selmerix.fox.type.AreaType;
import com.selmerix.fox.type.UserResponse;
import com.selmerix.fox.utils.AsyncImageUtils;
import com.selmerix.fox.utils.LogUtils;
import com.selmerix.fox.wheelview.OnWheelChangedListener;
import com.selmerix.fox.wheelview.OnWheelScrollListener;
import com.selmerix.fox.wheelview.WheelView;
import com.selmerix.fox.wheelview.adapter.ArrayWheelAdapter;
import com.selmerix.fox.widget.FLActivity;
import com.selmerix.fox.widget.RoundAngleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Implements OnWheelChangedListener so that index changes on all three wheels reach onChanged,
 * which drives the province-to-city-to-area cascade.
 */
@SuppressWarnings("deprecation")
public class UserInfoEditActivity extends FLActivity implements
        OnWheelChangedListener {

    ScrollView mScrollView;
    RoundAngleImageView imageUser;

    EditText edit_name;
    LinearLayout llayoutadr;
    LinearLayout llayoutAuth;
    TextView text_adr;
    Button btnSub;

    Button btnboy;
    Button btngirl;

    TextView textBirthday;
    TextView textTag;

    LinearLayout llayoutAddress;

    Button btnSure;
    Button btnCancal;

    WheelView pro;
    WheelView city;
    WheelView area;

    /**
     * Lists from the latest province, city and area responses. A wheel index is an index into its
     * list, so each list is replaced together with its wheel's adapter.
     */
    ArrayList<AreaType> itemsPro = null;
    ArrayList<AreaType> itemsCity = null;
    ArrayList<AreaType> itemsArea = null;

    /**
     * The chosen entries. Each stays null until its level first loads, and btnSub then sends "0"
     * for that id.
     */
    AreaType selectPro;
    AreaType selectCity;
    AreaType selectArea;

    UserResponse userResponse;
    /**
     * While this is 1, each list load selects the entry matching the stored profile ids (the first
     * where none matches). A change on the area wheel or the user turning a wheel sets it to 0, and
     * after that each load selects the first entry.
     */
    int prefill = 1;// 1：初始化 0：修改地址
    /**
     * Sex code sent on submit: "1" or "2" from the two buttons, or "0" when the loaded profile has
     * neither.
     */
    String sex = "0";
    /**
     * Names of the saved province, city and area. They are set only while prefilling and only when
     * an id matches, so turning the wheels does not change them; areaCallback joins them into
     * text_adr.
     */
    String province_name = "";
    String city_name = "";
    String area_name = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_info_edit);

        // linkUiVar must run first, because bindListener and ensureUi use the views it looks up;
        // ensureUi then starts the network load.
        linkUiVar();

        bindListener();

        ensureUi();

        setSwipeBackEnable(true);
    }

    public void linkUiVar() {

        /*----------------------findViewById------------------------------*/
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);

        imageUser = (RoundAngleImageView) findViewById(R.id.imageUser);

        edit_name = (EditText) findViewById(R.id.edit_name);
        llayoutadr = (LinearLayout) findViewById(R.id.llayoutadr);
        text_adr = (TextView) findViewById(R.id.text_adr);
        btnSub = (Button) findViewById(R.id.btnSub);

        btnboy = (Button) findViewById(R.id.btnboy);
        btngirl = (Button) findViewById(R.id.btngirl);

        textTag = (TextView) findViewById(R.id.textTag);
        llayoutAddress = (LinearLayout) findViewById(R.id.includeAddress);
        btnSure = (Button) findViewById(R.id.btnSure);
        btnCancal = (Button) findViewById(R.id.btnCancal);

        pro = (WheelView) findViewById(R.id.pro);
        city = (WheelView) findViewById(R.id.city);
        area = (WheelView) findViewById(R.id.area);
        // Two kinds of listener are needed: onChanged runs the cascade on any index change, while
        // scrollListener tracks user scrolling to end prefill and update the select fields.
        pro.addChangingListener(this);
        city.addChangingListener(this);
        area.addChangingListener(this);

        pro.addScrollingListener(scrollListener);
        city.addScrollingListener(scrollListener);
        area.addScrollingListener(scrollListener);

        pro.setVisibleItems(7);
        city.setVisibleItems(7);
        area.setVisibleItems(7);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("onDestroy----------");
    }

    /**
     * 事件绑定
     */
    public void bindListener() {
        // Each sex button deselects the other, so at most one shows as selected.
        btnboy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btnboy.setSelected(true);
                btngirl.setSelected(false);
                sex = "1";
            }
        });
        btngirl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btnboy.setSelected(false);
                btngirl.setSelected(true);
                sex = "2";
            }
        });

        // Hides the picker and shows the chosen names joined with no separator. The area is left
        // out when its name is empty, as with the placeholder entry that areaCallback adds for a
        // city with no areas.
        btnSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutAddress.setVisibility(View.GONE);

                if (selectArea != null && selectArea.name != null
                        && selectArea.name.length() > 0) {
                    text_adr.setText(selectPro.name + selectCity.name
                            + selectArea.name);
                } else {
                    text_adr.setText(selectPro.name + selectCity.name);
                }

            }
        });
        btnCancal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the picker; the select fields keep whatever the wheels last
                // set.
                llayoutAddress.setVisibility(View.GONE);
            }
        });

        text_adr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard for edit_name before the picker panel is shown.
                hideSoftInput(edit_name);
                llayoutAddress.setVisibility(View.VISIBLE);
            }
        });

        btnSub.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // The nickname is only trimmed before sending. Any level that was never selected
                // is sent as id "0".
                String name = edit_name.getText().toString().trim();
                String proid = "0";
                if (selectPro != null) {
                    proid = selectPro.id;
                }
                String cityid = "0";
                if (selectCity != null) {
                    cityid = selectCity.id;
                }
                String areaid = "0";
                if (selectArea != null) {
                    areaid = selectArea.id;
                }
                hideSoftInput(edit_name);
                // The loading layout stays up until updateInfoCallback dismisses it on success or
                // failure.
                showLoadingLayout("正在提交,请稍后...");
                new Api(updateInfoCallback, mApp).updateInfo(name, sex, proid, cityid,
                        areaid);
            }
        });

        imageUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the image dialog; the picked picture comes back through
                // imageDialogCallback.
                BuildImageDialog(mContext, imageDialogCallback);
            }
        });

    }

    /**
     * Handles the result of the profile submit from btnSub. It is separate from infoCallback, which
     * loads the profile.
     */
    CallBack updateInfoCallback = new CallBack() {

        @Override
        public void onSuccess(String result) {
            dismissLoadingLayout();

            // The refresh broadcast goes out before finish, so screens that listen for it can
            // reload the profile while this activity closes.
            showMessage("修改成功");
            // 发送用户信息刷新广播
            sendBroadcast("jycs.fox.city.USERREFRESH");
            finish();

        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            dismissLoadingLayout();
            // A failure message containing the word for login is treated as an expired session.
            // The token is cleared, the phone and push preferences are set to null, and the
            // sign-in screen opens; avatarcallback handles it the same way.
            if (msg.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            } else {
                showMessage(msg);
            }
        }
    };

    /**
     * Loads the profile and starts the address chain. This result requests the province list
     * (provinceCallback), which requests cities for the selected province (cityCallback), which
     * requests areas for the selected city (areaCallback). This one handles only the info()
     * response.
     */
    CallBack infoCallback = new CallBack() {

        @Override
        public void onSuccess(String result) {

            Gson gson = new Gson();
            try {
                // Gson returns null for an empty body, and a malformed body raises
                // JsonSyntaxException, which is caught below.
                userResponse = gson.fromJson(result, UserResponse.class);
                // Only a parsed profile leads to the province request, so a null or unparsable
                // response shows the form with empty address wheels.
                if (userResponse != null) {
                    if (userResponse.nick != null) {
                        edit_name.setText(userResponse.nick);
                    }

                    // The saved address is shown only when both province and city are non-empty;
                    // the area is appended straight after the city.
                    if (userResponse.province != null
                            && userResponse.city != null
                            && userResponse.province.length() > 0
                            && userResponse.city.length() > 0) {
                        text_adr.setText(userResponse.province + " "
                                + userResponse.city + userResponse.area);
                    }

                    if (userResponse.sex.equals("1")) {
                        btnboy.setSelected(true);
                        sex = "1";
                    } else if (userResponse.sex.equals("2")) {
                        btngirl.setSelected(true);
                        sex = "2";
                    } else {
                        sex = "0";
                    }
                    // When avatar is non-empty, the URL in the image field is loaded in the
                    // background. A loaded bitmap gets corner radii of 30 dp, in pixels (30 ×
                    // density, e.g. 90 at density 3); a null bitmap leaves the view unchanged.
                    if (!TextUtils.isEmpty(userResponse.avatar)) {
                        final float density = getMetricsDensity();
                        // 加载图片数据
                        AsyncImageUtils.loadUrlDrawable(mContext,
                                userResponse.image,
                                new UrlImageViewCallback() {

                                    @Override
                                    public void onLoaded(
                                            ImageView imageView,
                                            Bitmap loadedBitmap,
                                            String url,
                                            boolean loadedFromCache) {
                                        if (loadedBitmap != null) {
                                            imageUser
                                                    .setxRadius(30 * density);
                                            imageUser
                                                    .setyRadius(30 * density);
                                            imageUser
                                                    .setImageBitmap(loadedBitmap);

                                        }

                                    }
                                });
                    } else {
                        imageUser.setImageResource(R.mipmap.personal_defaulthead);
                    }
                    // 获取省份
                    new Api(provinceCallback, mApp).getPCA("0", "2");
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // The form is shown and the loading layout dismissed even after a parse failure; the
            // address wheels fill in later as the chain completes.
            mScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            dismissLoadingLayout();
            if (msg.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            } else {
                showMessage(msg);
            }
        }
    };

    CallBack provinceCallback = new CallBack() {

        @Override
        public void onSuccess(String result) {

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the ArrayList<AreaType> element type at
            // runtime, which Gson needs in order to build AreaType items instead of maps.
            Type listType = new TypeToken<ArrayList<AreaType>>() {
            }.getType();
            try {
                itemsPro = gson.fromJson(result, listType);
                if (itemsPro != null) {
                    // proStr is parallel to itemsPro, so wheel index i always means
                    // itemsPro.get(i).
                    String[] proStr = new String[itemsPro.size()];
                    for (int i = 0; i < itemsPro.size(); i++) {
                        proStr[i] = itemsPro.get(i).name;
                    }
                    ArrayWheelAdapter<String> arrayWheelAdapterPro = new ArrayWheelAdapter<String>(
                            mContext, proStr);
                    pro.setViewAdapter(arrayWheelAdapterPro);
                    // The saved province while prefilling, where one matches; else the first.
                    int current = 0;
                    // userResponse.province_id is compared against each id in order, and the first
                    // match wins.
                    if (userResponse != null && prefill == 1) {// 设默认值
                        for (int i = 0; i < itemsPro.size(); i++) {
                            if (userResponse.province_id
                                    .equals(itemsPro.get(i).id)) {
                                current = i;
                                province_name = itemsPro.get(i).name;
                                break;

                            }
                        }
                    }
                    // A wheel that moves asks for the cities in onChanged; one that stays asks here.
                    if (pro.getCurrentItem() == current) {
                        new Api(cityCallback, mApp).getPCA(itemsPro.get(current).id, "3");// 获取城市
                    }
                    // Example: on the first load the wheel is at 0. If the saved province is at
                    // index 4, this call fires onChanged, which asks for cities; if it is at 0,
                    // nothing fires, and the request above has already been made.
                    pro.setCurrentItem(current);
                    // selectPro is set only after the wheel moves; onChanged reads itemsPro, not
                    // selectPro, so this order is enough.
                    selectPro = itemsPro.get(current);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            // The loading layout is dismissed before the tips layout replaces it.
            dismissLoadingLayout();
            // Every retry restarts from the province list and hides the form. The form shows again
            // only when areaCallback succeeds.
            showTipsLayout("连接失败", msg, "重试", new OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismissLoadingLayout();
                    showLoadingLayout("努力加载中...");
                    mScrollView.setVisibility(View.GONE);
                    new Api(provinceCallback, mApp).getPCA("0", "2");// 获取省份
                }

            });
        }
    };

    CallBack cityCallback = new CallBack() {

        @Override
        public void onSuccess(String result) {

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<AreaType>>() {
            }.getType();
            try {
                itemsCity = gson.fromJson(result, listType);
                if (itemsCity != null) {
                    String[] cityStr = new String[itemsCity.size()];
                    for (int i = 0; i < itemsCity.size(); i++) {
                        cityStr[i] = itemsCity.get(i).name;
                    }
                    ArrayWheelAdapter<String> arrayWheelAdapterCity = new ArrayWheelAdapter<String>(
                            mContext, cityStr);
                    city.setViewAdapter(arrayWheelAdapterCity);
                    // Same selection rule as for provinces: the saved city while prefilling,
                    // otherwise index 0.
                    int current = 0;
                    if (userResponse != null && prefill == 1) {// 设默认值
                        for (int i = 0; i < itemsCity.size(); i++) {
                            // Appending "" turns city_id into a string for the comparison. A null
                            // id becomes "null" and matches nothing, so the first city is taken
                            // and city_name stays unchanged.
                            if (itemsCity.get(i).id.equals(userResponse.city_id
                                    + "")) {
                                current = i;
                                city_name = itemsCity.get(i).name;
                                break;
                            }
                        }
                    }
                    // Areas are requested here only when the wheel stays put; otherwise
                    // setCurrentItem below fires onChanged, which requests them.
                    if (city.getCurrentItem() == current) {
                        new Api(areaCallback, mApp).getPCA(itemsCity.get(current).id, "4");// 获取区域
                    }
                    city.setCurrentItem(current);
                    selectCity = itemsCity.get(current);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            dismissLoadingLayout();
            // A city failure also retries from the province list, so the whole chain reloads.
            showTipsLayout("连接失败", msg, "重试", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissLoadingLayout();
                    showLoadingLayout("努力加载中...");
                    mScrollView.setVisibility(View.GONE);
                    new Api(provinceCallback, mApp).getPCA("0", "2");// 获取省份
                }

            });
        }
    };

    CallBack areaCallback = new CallBack() {

        @Override
        public void onSuccess(String result) {

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<AreaType>>() {
            }.getType();
            try {
                itemsArea = gson.fromJson(result, listType);
                // A null or empty area list falls to the placeholder branch below.
                if (itemsArea != null && itemsArea.size() > 0) {
                    String[] areaStr = new String[itemsArea.size()];
                    for (int i = 0; i < itemsArea.size(); i++) {
                        areaStr[i] = itemsArea.get(i).name;
                    }
                    ArrayWheelAdapter<String> arrayWheelAdapterArea = new ArrayWheelAdapter<String>(
                            mContext, areaStr);
                    area.setViewAdapter(arrayWheelAdapterArea);
                    int current = 0;
                    if (userResponse != null && prefill == 1) {// 设默认值
                        for (int i = 0; i < itemsArea.size(); i++) {
                            if (itemsArea.get(i).id.equals(userResponse.area_id
                                    + "")) {
                                current = i;
                                area_name = itemsArea.get(i).name;
                                break;
                            }
                        }
                    }
                    // While prefilling, a move here fires onChanged for the area wheel, which sets
                    // prefill to 0; later loads then select first entries.
                    area.setCurrentItem(current);
                    selectArea = itemsArea.get(current);
                    // text_adr is rebuilt from the three stored names, not from the select fields.
                    text_adr.setText(province_name + city_name + area_name);
                } else {
                    // A city with no areas gets one entry with id "0" and an empty name, so the
                    // wheel has a row to show and btnSure leaves the area out of the address.
                    itemsArea = new ArrayList<AreaType>();
                    AreaType areaType = new AreaType();
                    areaType.id = "0";
                    areaType.name = "";
                    itemsArea.add(areaType);
                    String[] areaStr = new String[1];
                    areaStr[0] = "";
                    ArrayWheelAdapter<String> arrayWheelAdapterArea = new ArrayWheelAdapter<String>(
                            mContext, areaStr);
                    area.setViewAdapter(arrayWheelAdapterArea);

                    area.setCurrentItem(0);

                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Showing the form here is what brings it back after a retry hid it.
            mScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            dismissLoadingLayout();

            // A failure mentioning region (地区) is treated like a city with no areas and gets the
            // same placeholder. Any other failure offers a retry from the province list.
            if (msg.contains("地区")) {

                itemsArea = new ArrayList<AreaType>();
                AreaType areaType = new AreaType();
                areaType.id = "0";
                areaType.name = "";
                itemsArea.add(areaType);
                String[] areaStr = new String[1];
                areaStr[0] = "";
                ArrayWheelAdapter<String> arrayWheelAdapterArea = new ArrayWheelAdapter<String>(
                        mContext, areaStr);
                area.setViewAdapter(arrayWheelAdapterArea);
                area.setCurrentItem(0);

            } else {
                showTipsLayout("连接失败", msg, "重试", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissLoadingLayout();
                        showLoadingLayout("努力加载中...");
                        mScrollView.setVisibility(View.GONE);
                        new Api(provinceCallback, mApp).getPCA("0", "2");// 获取省份
                    }

                });
            }
        }
    };

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            // The user turning any wheel ends the prefill (1) of the saved region. Changes
            // made by the prefill itself (setCurrentItem) do not scroll.
            prefill = 0;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Each finished scroll copies the wheel's index into the matching select field. For a
            // province scroll, selectCity is replaced later, when cityCallback loads the new city
            // list.
            if (wheel == pro) {
                int pCurrent = pro.getCurrentItem();
                selectPro = itemsPro.get(pCurrent);
            }
            if (wheel == city) {
                int cCurrent = city.getCurrentItem();
                selectCity = itemsCity.get(cCurrent);
            }
            if (wheel == area) {
                int aCurrent = area.getCurrentItem();
                // The size check skips the lookup when the area list is empty.
                if (itemsArea.size() > 0) {
                    selectArea = itemsArea.get(aCurrent);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        if (wheel == pro) {
            // The index is read from the wheel rather than from newValue; both give the index just
            // set.
            int pCurrent = pro.getCurrentItem();

            // Changing the province reloads the cities, and cityCallback then reloads the areas for
            // the city it selects, so the three wheels cascade.
            new Api(cityCallback, mApp).getPCA(itemsPro.get(pCurrent).id, "3");// 获取城市

        } else if (wheel == city) {
            int cCurrent = city.getCurrentItem();

            new Api(areaCallback, mApp).getPCA(itemsCity.get(cCurrent).id, "4");// 获取区域

        } else if (wheel == area) {
            // Any area change ends prefill, including one made by setCurrentItem in areaCallback
            // while restoring the saved area.
            prefill = 0;
        }
    }

    CallBack imageDialogCallback = new CallBack() {
        @Override
        public void onSuccess(String result) {
            // The dialog passes the picked bitmap as the extra and the path of the file it saved
            // as result. The preview is shown before the upload has finished.
            Bitmap bmp = (Bitmap) getExtra();

            // Uses the same 30 dp corner radii as the profile load, so a new avatar looks like a
            // loaded one.
            float density = getMetricsDensity();

            imageUser.setxRadius(30 * density);
            imageUser.setyRadius(30 * density);
            imageUser.setImageBitmap(bmp);

            // result is passed to updateAvatar as the image to upload; avatarcallback handles the
            // response.
            new Api(avatarcallback, mApp).updateAvatar(result);
        }
    };

    CallBack avatarcallback = new CallBack() {

        @Override
        public void onSuccess(String result) {
            // Success dismisses the progress indicator and broadcasts the same refresh action as
            // the profile submit, but the activity stays open.
            dismissProgress();
            showMessage("头像保存成功！");
            // 发送用户信息刷新广播
            sendBroadcast("jycs.fox.city.USERREFRESH");
        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            dismissLoadingLayout();
            if (msg.contains("登录")) {
                showMessage("登录状态失效，请重新登录");
                mApp.setPreference("local.jycs.fox.token", "");
                mApp.setPreference("local.jycs.fox.phone", null);
                mApp.setPreference("local.jycs.fox.xxxxPUSH", null);
                Intent intent = new Intent();
                intent.setClass(mContext, UserSigninActivity.class);
                mActivity.startActivity(intent);
            } else {
                showMessage(msg);
            }
        }
    };

    public void ensureUi() {
        setNavbarTitleText("修改个人信息");
        // The form stays hidden behind the loading layout until infoCallback or areaCallback shows
        // it.
        mScrollView.setVisibility(View.GONE);
        showLoadingLayout("努力加载中...");
        new Api(infoCallback, mApp).info();
    }


}

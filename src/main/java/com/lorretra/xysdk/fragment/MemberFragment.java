/*
 * Shows the member page: user name, level icon, growth progress toward the next level, a list of
 * privileges, and buttons that open the level, privilege and credits-exchange pages. initView
 * binds the widgets, and initData wires the click listeners and then fills every view once from
 * the cached AppState values through updateData. loadData sends a request through ApiClient only
 * for data AppState reports as stale, and each successful answer re-runs updateData on the UI
 * thread. Child pages are created on first use with index getIndex() + 1 and this page's
 * fragmentChangeListener, then kept in fields and reused. showNextPage lets a next-page list open
 * a privilege by name.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.PrivilegeAdapter;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends BaseFragment {

    private TextView backButton;

    private TextView titleView;

    private LinearLayout containerLayout;

    private TextView containerText;

    private TextView userNameView;

    private ImageView userLevelIcon;

    private TextView growthValueView;

    private ProgressBar progressBar;

    private TextView remainingExpView;

    private PrivilegeAdapter privilegeAdapter;

    private ListView privilegesList;

    private TextView creditsExchangeButton;

    private PrivilegeFragment privilegeFragment;

    private LevelFragment levelFragment;

    private MemberExchangeFragment creditsFragment;

    /**
     * The list is stored in the arguments under the key "nextPage". This class never reads that
     * key itself, and its getParameter only delegates to super.
     */
    public static MemberFragment newInstance(ArrayList<String> nextPage) {
        Bundle args = new Bundle();
        MemberFragment fragment = new MemberFragment();
        args.putStringArrayList("nextPage", nextPage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps a single PrivilegeFragment. The first call creates it at the given position, and later
     * calls only move it to the new position. It is shown through fragmentChangeListener without a
     * null check, so callers must only get here once a listener is set.
     */
    private void onClickMemberPrivilege(int position) {
        if(privilegeFragment == null){
            privilegeFragment = PrivilegeFragment.newInstance(position);
            privilegeFragment.setIndex(getIndex() + 1);
            privilegeFragment.setFragmentChangeListener(fragmentChangeListener);
        } else {
            privilegeFragment.setPosition(position);
        }
        fragmentChangeListener.onFragmentShow(privilegeFragment);
    }

    /**
     * The icon appears only when the level string equals the level of an entry in AppState's level
     * list, and then that entry's iconurl2 image is loaded. For example, level "3" shows the icon
     * of the entry whose level is "3". An empty level or an invalid list hides the icon. A level
     * with no matching entry leaves the visibility as it already was.
     */
    private void setLevelBg(String level) {
        if(TextUtils.isEmpty(level) || AppState.isLevelListInvalid()) {
            userLevelIcon.setVisibility(View.GONE);
            return;
        }
        for(LevelListResultBean.LevelInfo levelInfo : AppState.getLevelList()) {
            if(level.equals(levelInfo.getLevel())) {
                userLevelIcon.setVisibility(View.VISIBLE);
                ImageLoaderManager.getInstance(context).displayImage(userLevelIcon, levelInfo.getIconurl2());
                return;
            }
        }
    }

    @Override
    protected boolean showNextPage(String fragmentClassName, ArrayList<String> rest) {
        boolean result = false;
        if (fragmentClassName.equals(PrivilegeFragment.class.getSimpleName())) {
            if (!AppState.isPrivilegesListInvalid()) {
                result = true;
                // Open the privilege whose name is given, or the first one
                int position = 0;
                if (rest != null && !rest.isEmpty()) {
                    String privilegeName = rest.get(0);
                    List<LevelListResultBean.PrivilegesInfo> privilegesInfos =
                            AppState.getPrivilegesList();
                    for (int i = 0; i < privilegesInfos.size(); i++) {
                        if (privilegesInfos.get(i).getName().equals(privilegeName)) {
                            position = i;
                            break;
                        }
                    }
                }
                onClickMemberPrivilege(position);
            }
        }
        return result;
    }

    @Override
    protected void getParameter(Bundle bundle) {
        super.getParameter(bundle);
    }

    @Override
    protected String logTag() {
        return MemberFragment.class.getName();
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_member");
    }

    @Override
    protected void initView(View view) {
        // Widget ids are looked up by resource name at runtime, so every name here must exist in
        // the xy_fragment_member layout.
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        containerLayout = view.findViewById(ResourceUtils.getWidgetId(context, "container"));
        containerText = view.findViewById(ResourceUtils.getWidgetId(context, "container_text"));
        userNameView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_user_name"));
        userLevelIcon = view.findViewById(ResourceUtils.getWidgetId(context, "iv_user_level"));
        growthValueView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_growth_value"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(context, "pb"));
        remainingExpView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_remaining_experience"));
        privilegesList = view.findViewById(ResourceUtils.getWidgetId(context, "lv_privileges"));
        creditsExchangeButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_credits_exchange"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button asks the listener to hide this page. Nothing happens if no
                // listener is set.
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(MemberFragment.this);
                }
            }
        });
        titleView.setText(FormatUtils.getString(getContext(), "xy_title_member"));
        containerLayout.setVisibility(View.VISIBLE);
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level page opens only when the level list is valid. It is created once and
                // reused without any refresh.
                if(AppState.isLevelListInvalid()) {
                    return;
                }
                if (fragmentChangeListener != null) {
                    if (levelFragment == null) {
                        levelFragment = LevelFragment.newInstance();
                        levelFragment.setIndex(getIndex() + 1);
                        levelFragment.setFragmentChangeListener(fragmentChangeListener);
                    }
                    fragmentChangeListener.onFragmentShow(levelFragment);
                }

            }
        });
        containerText.setText(FormatUtils.getString(getContext(), "xy_member_rules"));
        // The maximum is 100 so that updateData can pass a whole percentage straight to
        // setProgress.
        progressBar.setMax(100);
        privilegeAdapter = new PrivilegeAdapter(context);
        privilegesList.setAdapter(privilegeAdapter);
        privilegesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(AppState.isPrivilegesListInvalid()){
                    return;
                }
                // Position 0 is not a privilege entry
                if (fragmentChangeListener != null) {
                    // List row n opens privilege index n - 1. For example, row 3 opens index 2,
                    // which is the same index showNextPage would use for that privilege's name.
                    if(position > 0) {
                        onClickMemberPrivilege(position - 1);
                    }
                }
            }
        });
        // Visibility comes from the SdkConfig flag and is read only here, once per initData.
        creditsExchangeButton.setVisibility(SdkConfig.creditsExchangeEnabled ? View.VISIBLE : View.GONE);
        creditsExchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    // The privilege and level pages are reused as they are, but this one gets
                    // updateData() before it is shown again.
                    if (creditsFragment == null) {
                        creditsFragment = MemberExchangeFragment.newInstance();
                        creditsFragment.setIndex(getIndex() + 1);
                        creditsFragment.setFragmentChangeListener(fragmentChangeListener);
                    } else {
                        creditsFragment.updateData();
                    }
                    fragmentChangeListener.onFragmentShow(creditsFragment);
                }
            }
        });
        // The first fill uses the cached AppState values before any network answer arrives.
        updateData();
    }

    @Override
    protected void loadData() {
        // Requests are sent only after the view is prepared, because each answer touches the
        // widgets through updateData.
        if(!isPrepared) {
            return;
        }
        if(AppState.needUpdateLevelInfo()) {
            // Answers are moved onto the UI thread through SdkConfig.activity before views are
            // touched. A failure leaves the previous values on screen.
            ApiClient.getLevelInfo(new ResultCallback<LevelResultBean>() {
                @Override
                public void onSuccess(LevelResultBean result) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String msg) {

                }
            });
        }
        if(AppState.needUpdateAccount()) {
            ApiClient.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onSuccess(AccountResultBean result) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    });

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
        // A single getLevelList request serves both the level list and the privileges list.
        if(AppState.needUpdateLevelList() || AppState.needUpdatePrivilegesList()) {
            ApiClient.getLevelList(new ResultCallback<LevelListResultBean>() {
                @Override
                public void onSuccess(LevelListResultBean result) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    });

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
        // needLoad is cleared as soon as the requests are sent, not when they finish or fail.
        needLoad = false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateData() {
        // Every view is redrawn from AppState and SdkConfig, so this can run any number of times.
        // Each successful request in loadData calls it.
        userNameView.setText(SdkConfig.userName);
        setLevelBg(AppState.currentLevel);
        growthValueView.setText(String.valueOf(AppState.currentGrowth));
        // A levelUpGrowth of 0 marks the highest level: the bar is full and the "highest level"
        // text is shown. Otherwise the progress is currentGrowth * 100 / levelUpGrowth in integer
        // math, so 45 and 200 give 22.
        if(AppState.levelUpGrowth == 0) {
            progressBar.setProgress(100);
        }else{
            progressBar.setProgress(AppState.currentGrowth*100/AppState.levelUpGrowth);
        }
        if(AppState.levelUpGrowth == 0) {
            remainingExpView.setText(FormatUtils.getString(context ,"xy_reached_highest_level"));
        } else {
            // An empty level counts as 0, and any other value must parse as an int. For example,
            // level "2", growth 150 and level-up 200 give a remainder of 50 toward V3.
            int level = TextUtils.isEmpty(AppState.currentLevel) ? 0 : Integer.parseInt(AppState.currentLevel);
            int remainingScore = AppState.levelUpGrowth - AppState.currentGrowth;
            remainingExpView.setText("还差" + remainingScore + "值可提升为 V" + (level + 1));
        }
        // The adapter is refilled from the AppState privileges list on each refresh, but only
        // while that list is valid.
        if (privilegeAdapter != null && !AppState.isPrivilegesListInvalid()) {
            privilegeAdapter.addAll(AppState.getPrivilegesList());
        }
        // This runs after the views are filled, when the AppState lists that showNextPage checks
        // may have just become valid.
        checkNextPage();
    }
}

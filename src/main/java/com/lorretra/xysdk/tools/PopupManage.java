/*
 * Gathers the data for startup popups from four independent server requests. Once all four have
 * answered, whether by success or failure, it builds the ordered list of popup fragments and
 * starts PopupManageActivity to show them. One shared instance holds the results and the done
 * flags. Each callback stores its result, sets its flag and calls checkAllRequestStatus, so only
 * the last callback to arrive does the building. initData sends the requests once, and
 * getLstFragments hands the built list to the activity.
 */
package com.lorretra.xysdk.tools;

import android.content.Intent;
import android.text.TextUtils;

import com.lorretra.xysdk.activity.PopupManageActivity;
import com.lorretra.xysdk.bean.ActivityDescBean;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponPresenterInfo;
import com.lorretra.xysdk.bean.LevelUpBaseBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.BindTipsHelper;
import com.lorretra.xysdk.fragment.ActivityPopupFragment;
import com.lorretra.xysdk.fragment.BaseFragment;
import com.lorretra.xysdk.fragment.CouponPopup;
import com.lorretra.xysdk.fragment.LevelUpPopup;
import com.lorretra.xysdk.fragment.RechargePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待所有弹框相关的请求都返回后，再统一展示弹框。
 */
public class PopupManage {
    /**
     * Rebuilt in checkAllRequestStatus in the order level-up, recharge, activity, coupons.
     * getLstFragments returns this same list object.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>();
    private static PopupManage instance;
    /**
     * Holds one entry per coupon unit, so a ticket with count 3 appears three times.
     */
    private final List<CouponBaseBean> coupons = new ArrayList<>();

    private LevelUpBaseBean.Info levelUpInfo;
    private ActivityDescBean.Info shotActivity;
    private ActivityDescBean.Info rechargeActivity;

    /**
     * Never reset, so initData sends its requests only on the first call.
     */
    private boolean dataRequested = false;

    private boolean levelUpDone = false;
    private boolean rechargeDone = false;
    private boolean shotDone = false;
    private boolean couponsDone = false;

    private PopupManage() {
    }

    private void checkAllRequestStatus() {
        // Returns until all four flags are set. Since each request is sent once, the building
        // below runs once, inside whichever callback finishes last.
        if (!levelUpDone || !rechargeDone || !shotDone || !couponsDone) {
            return;
        }
        // 所有的回调都已完成。

        fragments.clear();
        // 升级通知弹框
        if (levelUpInfo != null) {
            fragments.add(LevelUpPopup.newInstance(levelUpInfo));
        }
        // 充值弹框
        if (SdkConfig.isRechargeModeEnable()) {
            // The recharge popup needs recharge mode enabled and a non-empty URL. BindTipsHelper
            // must also allow it today, keyed by that URL and limited by the server's
            // displaycount.
            if (rechargeActivity != null && !TextUtils.isEmpty(rechargeActivity.getUrl())) {
                if (BindTipsHelper.needShowPopupWindowToday(SdkConfig.appContext, rechargeActivity.getUrl(), rechargeActivity.getDisplaycount())) {
                    fragments.add(RechargePopup.newInstance(rechargeActivity.getUrl()));
                }
            }
        }
        // 活动弹窗
        if (shotActivity != null && !TextUtils.isEmpty(shotActivity.getImageurl()) && !TextUtils.isEmpty(shotActivity.getLink())) {
            // The activity popup needs both an image URL and a link. The image URL is the key for
            // the daily check, with a fixed count of 9999 instead of a server value.
            if (BindTipsHelper.needShowPopupWindowToday(SdkConfig.appContext, shotActivity.getImageurl(), 9999)) {
                fragments.add(ActivityPopupFragment.newInstance(shotActivity.getImageurl(), shotActivity.getLink(), shotActivity.getDisplaytime()));
            }
        }
        // 优惠券提示框
        if (coupons.size() > 0) {
            fragments.add(CouponPopup.newInstance(coupons));
        }

        // The activity starts only when at least one popup qualifies. FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from a Context that is not an Activity.
        if (!fragments.isEmpty()) {
            Intent intent = new Intent(SdkConfig.appContext, PopupManageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkConfig.appContext.startActivity(intent);
        }
    }

    public static PopupManage getInstance() {
        // Creates the single instance lazily on the first call, with no locking.
        if (instance == null) {
            instance = new PopupManage();
        }
        return instance;
    }

    private void requestActivityRechargeInfo() {
        ApiClient.getActivityRecharge(new ResultCallback<ActivityDescBean>() {

            @Override
            public void onFailure(int resultCode, String resultMsg) {
                // A failed request still marks itself done, so it only drops its own popup instead
                // of blocking the rest.
                rechargeDone = true;
                checkAllRequestStatus();
            }

            @Override
            public void onSuccess(ActivityDescBean data) {
                // Stores whatever getActivity returns; a null result simply skips the recharge
                // popup later.
                rechargeActivity = data.getActivity();
                rechargeDone = true;
                checkAllRequestStatus();
            }
        });
    }

    private void requestActivityShotInfo() {
        ApiClient.getActivityShotInfo(new ResultCallback<ActivityDescBean>() {
            @Override
            public void onFailure(int resultCode, String resultMsg) {
                // As with the recharge request, a failure here only removes the activity popup.
                shotDone = true;
                checkAllRequestStatus();
            }

            @Override
            public void onSuccess(ActivityDescBean data) {
                shotActivity = data.getActivity();
                shotDone = true;
                checkAllRequestStatus();
            }
        });
    }

    private void requestCouponsInfo() {
        ApiClient.getPresenterCouponsInfo(new ResultCallback<CouponPresenterInfo>() {
            @Override
            public void onFailure(int resultCode, String resultMsg) {
                couponsDone = true;
                checkAllRequestStatus();
            }

            @Override
            public void onSuccess(CouponPresenterInfo data) {
                // Cleared before filling, and a null response or ticket list leaves it empty, so
                // no coupon popup is added. A count of 0 adds nothing for that ticket.
                coupons.clear();
                if (data != null && data.getPresenttickets() != null) {
                    List<CouponPresenterInfo.Info> infoList = data.getPresenttickets();
                    for (int i = 0; i < infoList.size(); i++) {
                        CouponPresenterInfo.Info info = infoList.get(i);
                        for (int j = 0; j < info.getCount(); j++) {
                            coupons.add(info.getTicket());
                        }
                    }
                }
                couponsDone = true;
                checkAllRequestStatus();
            }
        });
    }

    private void requestLevelUpInfo() {
        ApiClient.getLevelUp(new ResultCallback<LevelUpBaseBean>() {
            @Override
            public void onFailure(int resultCode, String resultMsg) {
                levelUpDone = true;
                checkAllRequestStatus();
            }

            @Override
            public void onSuccess(LevelUpBaseBean data) {
                // levelUpInfo stays null when data is null, which suppresses the level-up popup.
                if (data != null) {
                    levelUpInfo = data.getLevelup();
                }
                levelUpDone = true;
                checkAllRequestStatus();
            }
        });
    }

    public ArrayList<BaseFragment> getLstFragments() {
        return fragments;
    }

    public void initData() {
        if (dataRequested) {
            return;
        }
        dataRequested = true;
        // All four requests are sent together; the order of their replies does not matter because
        // checkAllRequestStatus waits for every flag.
        requestLevelUpInfo();
        requestActivityRechargeInfo();
        requestActivityShotInfo();
        requestCouponsInfo();
    }

}

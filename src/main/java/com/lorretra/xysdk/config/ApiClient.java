/*
 * Every request starts from getBaseMap, adds an action and name/value pairs, is signed and sent on
 * a new thread, and its parsed reply is routed back through mainHandler. Replies pass through
 * small Reply adapters: toHandler turns rc into a Message what, remap renames one rc before
 * passing the reply on, and toCallback parses the body with Gson for a ResultCallback. toCallback
 * can first run an after hook, which copies data into AppState before the caller sees it. A reply
 * that is missing, empty or not JSON always arrives as rc -404 with null body and json, so the
 * adapters test body for null before touching json.
 */
package com.lorretra.xysdk.config;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.ActivityDescBean;
import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.bean.BillResultBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.bean.CouponPresenterInfo;
import com.lorretra.xysdk.bean.GiftCodeBean;
import com.lorretra.xysdk.bean.IdInfoBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.bean.LevelUpBaseBean;
import com.lorretra.xysdk.bean.LuckDrawBean;
import com.lorretra.xysdk.bean.MonthlyCardHomeBean;
import com.lorretra.xysdk.bean.MsgInfoBean;
import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.bean.PointsConvertResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.bean.WelfareGiftBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.download.DownloadInfo;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;
import java.util.TreeMap;

/**
 * The SDK's server calls. Each one posts its action and parameters, signed with the appsecret, to
 * SdkConfig.apiUrl on a background thread, and hands the reply over on the main thread: the Handler forms
 * as the msg.what codes their screens handle (msg.obj = the reply JSON text), the ResultCallback forms as
 * the reply's bean (onFailure(1, ..) when the server can't be reached).
 */
public class ApiClient {

    /**
     * Bound to the main looper, so every Reply, Handler message and ResultCallback call below runs
     * on the UI thread, whatever thread started the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Adapters are chained: each one may change rc or choose a target before the next one sees the
     * reply.
     */
    private interface Reply {
        /** rc of the reply, -404 when there is none; body null then. */
        void onReply(int rc, String body, JSONObject json);
    }

    /**
     * params are name, value pairs read two at a time, so ("phonenumber", p, "type", t) adds two
     * entries. A null secret means the game's appsecret; the monthly-card calls pass their own key
     * instead.
     */
    private static void post(final String action, final String secret, final Reply reply, final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TreeMap<String, String> map = getBaseMap();
                map.put("action", action);
                // A pair whose name is already in the base map replaces that entry, so
                // accountLogin's username and the monthly calls' appid override the SdkConfig
                // values before signing.
                for (int i = 0; i < params.length; i += 2) {
                    map.put(params[i], params[i + 1]);
                }
                // The sign covers every entry put so far, action and params included;
                // clientversion is added after it and so is not part of the signed set.
                map.put("sign", SdkToolUtils.getSign(map, secret != null ? secret : SdkConfig.gameParamInfo.getAppsecret()));
                map.put("clientversion", String.valueOf(XYSDK.getVersion()));
                String body = null;
                JSONObject json = null;
                // Any failure here, whether in building the URI, the request or the JSON, is
                // caught and leaves json null.
                try {
                    body = HttpUtils.requestHttp(new URI(SdkConfig.apiUrl), SdkToolUtils.getAddr(map));
                    // An empty body skips parsing, because new JSONObject would throw on it; json
                    // stays null either way.
                    json = TextUtils.isEmpty(body) ? null : new JSONObject(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // body is dropped whenever it did not parse, so downstream a non-null body always
                // comes with a non-null json, and a plain-text reply is treated like no reply.
                final String result = json == null ? null : body;
                final JSONObject resultJson = json;
                // Only the hand-off runs on the main thread; the network work stays on this
                // per-call thread, so the replies of concurrent calls can arrive in any order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing rc key reads as 0 through optInt, so a JSON reply without rc
                        // counts as success.
                        reply.onReply(resultJson == null ? -404 : resultJson.optInt("rc"), result, resultJson);
                    }
                });
            }
        }).start();
    }

    /**
     * Posts okWhat (obj = reply) for rc 0, failWhat when there is no reply, rc itself when it is one of passed
     * (obj = the reply's msg for what 1), otherWhat else.
     */
    private static Reply toHandler(final Handler handler, final int okWhat, final int failWhat, final int otherWhat, final int... passed) {
        return new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // Worked through accountLogin (ok 0, fail 404, other -100, passed -4 -5 -15 1): no
                // reply gives 404, rc 0 gives 0, rc 7 gives -100 and rc -5 gives -5.
                int what = body == null ? failWhat : rc == 0 ? okWhat : otherWhat;
                // A reply has one rc, so at most one passed code matches and their order does not
                // matter; a passed code never applies without a body.
                for (int code : passed) {
                    what = body != null && rc == code ? code : what;
                }
                // In the calls below, what 1 only comes from a passed code, which needs a body, so
                // json is non-null here; every other what carries the raw reply text, or null for
                // failWhat.
                handler.obtainMessage(what, what == 1 ? json.optString("msg") : body).sendToTarget();
            }
        };
    }

    /** Passes the reply on with rc from taken as rc to. */
    private static Reply remap(final int from, final int to, final Reply reply) {
        // Folds one server code into another branch: getIdInfo maps 3 to 0 so that a mismatch
        // still takes the ok path, while the body keeps its own rc for the receiver to tell the
        // two apart.
        return new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                reply.onReply(rc == from ? to : rc, body, json);
            }
        };
    }

    /**
     * onSuccess(bean of the reply) when rc is 0, or for any reply when anyRc (the caller switches on the bean's rc);
     * onFailure(rc, msg) else, onFailure(1, ..) without a reply. after runs on a good reply before onSuccess.
     */
    private static <T> Reply toCallback(final ResultCallback<T> callback, final Type type, final boolean anyRc, final Reply after) {
        return new Reply() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReply(int rc, String body, JSONObject json) {
                // The no-reply case uses code 1, and with anyRc false a server rc of 1 also gives
                // onFailure(1, msg), so the caller cannot tell the two apart by code alone.
                if (body == null) {
                    callback.onFailure(1, "网络连接失败");
                } else if (rc != 0 && !anyRc) {
                    callback.onFailure(rc, json.optString("msg"));
                } else {
                    // after runs before onSuccess, so AppState is already updated when the caller
                    // reads it; it sees rc as remapped upstream, so getCoupons' rc 1 arrives here
                    // as 0.
                    if (after != null) {
                        after.onReply(rc, body, json);
                    }
                    // String.class skips Gson and passes the raw reply text; any other type gets a
                    // fresh parse of the whole body, so the bean also sees top-level keys such as
                    // rc.
                    callback.onSuccess(type == String.class ? (T) body : (T) new Gson().fromJson(body, type));
                }
            }
        };
    }

    /**
     * Plain form: success only at rc 0, and no hook.
     */
    private static <T> Reply toCallback(ResultCallback<T> callback, Type type) {
        return toCallback(callback, type, false, null);
    }

    /** The parameters every call carries: the game, its channels and the logged-in user's session. */
    public static TreeMap<String, String> getBaseMap() {
        // A TreeMap keeps its keys sorted, so entries iterate by name whatever order they were put
        // in. post calls this on the request thread, so SdkConfig values such as userName and
        // token are read when the request is built, not when the method was called.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("appid", SdkConfig.gameParamInfo.getAppid());
        map.put("channel", SdkConfig.channel);
        map.put("hostchannel", SdkConfig.lorretraChannel);
        map.put("username", SdkConfig.userName);
        map.put("token", SdkConfig.token);
        return map;
    }

    // Account, login, registration

    public static void accountLogin(Handler handler, String userName, String password) {
        // The password is sent as given here, while registration hashes it; the what values follow
        // the toHandler example above.
        post("login", null, toHandler(handler, 0, 404, -100, -4, -5, -15, 1), "username", userName, "password", password);
    }

    public static void accountLogin(String userName, String password, ResultCallback<String> callback) {
        // String.class hands over the raw reply text, and any rc other than 0 becomes
        // onFailure(rc, msg).
        post("login", null, toCallback(callback, String.class), "username", userName, "password", password);
    }

    /** what 11 when the account has a phone, 12 when not; errors as accountLogin. */
    public static void thirdPartyLogin(final Handler handler, String token, String openId, String loginType) {
        // codes handles every outcome except a successful login that has no phone.
        final Reply codes = toHandler(handler, 11, 404, -100, -4, -5, -15, 1);
        post("thirdlogin", null, new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // rc is tested first, so json is read only when a reply exists; a success with
                // phonenumber set falls through to codes and posts what 11.
                if (rc == 0 && TextUtils.isEmpty(json.optString("phonenumber"))) {
                    handler.obtainMessage(12, body).sendToTarget();
                } else {
                    codes.onReply(rc, body, json);
                }
            }
        }, "accesstoken", token, "openid", openId, "type", loginType);
    }

    public static void thirdPartyLogin(String token, String openId, String loginType, ResultCallback<String> callback) {
        // This form does not split on the phone number; the caller gets the whole reply text.
        post("thirdlogin", null, toCallback(callback, String.class), "accesstoken", token, "openid", openId, "type", loginType);
    }

    public static void registerAccount(Handler handler, String userName, String phone, String smsCode, String password) {
        // Only the password is hashed. rc -20, -8 and -3 pass through as what, and any other
        // non-zero rc becomes -100.
        post("register", null, toHandler(handler, 0, 404, -100, -20, -8, -3), "username", userName, "phonenumber", phone,
                "smscode", smsCode, "password", SdkToolUtils.get32MD5Str(password));
    }

    /** what 0 when the user name is free, -2 when taken. */
    public static void checkAccount(Handler handler, String action, String userName, int flag) {
        // The caller chooses the action, so one adapter serves several check endpoints; flag is
        // sent as decimal text.
        post(action, null, toHandler(handler, 0, 404, -100, -2), "username", userName, "flag", String.valueOf(flag));
    }

    /** what 0 when the phone is free, -2 when it has an account, 98 when its account has no password yet. */
    public static void checkBindAccount(Handler handler, String action, String phone) {
        // Server rc -16 is renamed 98 before toHandler, where 98 is among the passed codes, so the
        // screen receives what 98; -2 passes through as itself.
        post(action, null, remap(-16, 98, toHandler(handler, 0, 404, -100, -2, 98)), "phonenumber", phone);
    }

    /** SMS types: 1 register, 2 reset password, 4 bind, 5 bind a third-party account, 6 cancel account. what 153 sent. */
    public static void sendSms(Handler handler, String phone, String type) {
        // Success posts 153 rather than 0; rc 98, -7, -5 and -2 pass through as what.
        post("sendsms", null, toHandler(handler, 153, 404, -100, 98, -7, -5, -2), "phonenumber", phone, "type", type);
    }

    public static void sendSms(String phone, String type, ResultCallback<SmsInfoBean> callback) {
        // With anyRc true every reply reaches onSuccess as an SmsInfoBean, so the caller must
        // check success and errorcode; only a missing reply calls onFailure.
        post("sendsms", null, toCallback(callback, SmsInfoBean.class, true, null), "phonenumber", phone, "type", type);
    }

    public static void sendChangeSms(String phone, String type, ResultCallback<SmsInfoBean> callback) {
        // Same request as sendSms; type chooses the kind of SMS.
        sendSms(phone, type, callback);
    }

    /** what 0 bound (obj = reply), -11 the number belongs to another account, -8 wrong SMS code. */
    public static void bindPhone(Handler handler, String phone, String smsCode, String password) {
        // A null or empty password is sent as an empty string without hashing; server rc -2
        // becomes -11 before toHandler.
        post("bindphone", null, remap(-2, -11, toHandler(handler, 0, 404, -100, -11, -8, -5, -4)), "phonenumber", phone,
                "smscode", smsCode, "password", TextUtils.isEmpty(password) ? "" : SdkToolUtils.get32MD5Str(password));
    }

    public static void bindPhone(String smsCode, String phone, ResultCallback<ApiResponse> callback) {
        // This form sends no password parameter and delivers every reply, whatever its rc, as an
        // ApiResponse.
        post("bindphone", null, toCallback(callback, ApiResponse.class, true, null), "phonenumber", phone, "smscode", smsCode);
    }

    public static void changePassword(String oldPassword, String newPassword, ResultCallback<ApiResponse> callback) {
        // Both passwords are hashed the same way, and every reply reaches onSuccess, so the caller
        // checks the bean's rc.
        post("changepwd", null, toCallback(callback, ApiResponse.class, true, null),
                "oldpassword", SdkToolUtils.get32MD5Str(oldPassword), "password", SdkToolUtils.get32MD5Str(newPassword));
    }

    public static void resetPwd(String password, String phone, String smsCode, ResultCallback<ApiResponse> callback) {
        // As with changePassword, the password is hashed and every reply arrives through
        // onSuccess.
        post("resetpwd", null, toCallback(callback, ApiResponse.class, true, null),
                "password", SdkToolUtils.get32MD5Str(password), "phonenumber", phone, "smscode", smsCode);
    }

    public static void cancelAccount(String account, String password, String smsCode, ResultCallback<ApiResponse> callback) {
        // The password is hashed and the account name overrides the base username; every reply
        // arrives through onSuccess.
        post("cancelaccount", null, toCallback(callback, ApiResponse.class, true, null),
                "username", account, "password", SdkToolUtils.get32MD5Str(password), "smscode", smsCode);
    }

    // Real-name data

    /** what 3034 with the reply: rc 0 and what is on file (verified when not empty), 3 name and number don't match. */
    public static void getIdInfo(Handler handler) {
        // rc 3 is renamed 0, so a verified record and a mismatch both post 3034, and the body
        // still holds the original rc. Other rc post 3033, and no reply posts 3001.
        post("getidinfo", null, remap(3, 0, toHandler(handler, 3034, 3001, 3033)));
    }

    public static void getIdInfo(ResultCallback<IdInfoBean> callback) {
        // With the same renaming, a mismatch reply calls onSuccess rather than onFailure.
        post("getidinfo", null, remap(3, 0, toCallback(callback, IdInfoBean.class)));
    }

    /** what 3036 with the reply (rc 0 saved and verified, 3 mismatch). */
    public static void saveIdInfo(Handler handler, String name, String idNumber) {
        // Same mapping as getIdInfo: rc 0 or 3 posts 3036 with the body, any other rc posts 3035,
        // and no reply posts 3001.
        post("saveidinfo", null, remap(3, 0, toHandler(handler, 3036, 3001, 3035)), "name", name, "idnumber", idNumber);
    }

    public static void saveIdInfo(String name, String idNumber, ResultCallback<ApiResponse> callback) {
        // No renaming here; anyRc passes every reply, rc 3 included, to onSuccess.
        post("saveidinfo", null, toCallback(callback, ApiResponse.class, true, null), "name", name, "idnumber", idNumber);
    }

    // Account state, levels, points (each good reply also goes into AppState)

    private static final Reply accountToState = new Reply() {
        @Override
        public void onReply(int rc, String body, JSONObject json) {
            if (rc == 0) {
                AppState.handleAccountInfoResult(json);
            }
        }
    };

    public static void getAccountInfo(Handler handler) {
        // Handler forms post the reply for the screen to parse and never touch AppState; only the
        // ResultCallback forms update it.
        post("accountinfo", null, toHandler(handler, 2004, 3001, 3001));
    }

    public static void getAccountInfo(ResultCallback<AccountResultBean> callback) {
        // anyRc is false, so accountToState only ever sees rc 0 here.
        post("accountinfo", null, toCallback(callback, AccountResultBean.class, false, accountToState));
    }

    public static void getLevelInfo(Handler handler) {
        post("levelinfo", null, toHandler(handler, 2010, 3001, 3001));
    }

    public static void getLevelInfo(ResultCallback<LevelResultBean> callback) {
        post("levelinfo", null, toCallback(callback, LevelResultBean.class, false, new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // The hook only runs after toCallback's rc 0 check, so it does not test rc itself.
                AppState.handleLevelInfoResult(json);
            }
        }));
    }

    public static void getLevelList(ResultCallback<LevelListResultBean> callback) {
        post("levellist", null, toCallback(callback, LevelListResultBean.class, false, new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // levels and privileges are parsed from their own keys into AppState, apart from
                // the levelgroup list that the caller's bean carries; optString gives an empty
                // string for a missing key.
                Gson gson = new Gson();
                AppState.setLevelList(gson.<List<LevelListResultBean.LevelInfo>>fromJson(json.optString("levels"),
                        new TypeToken<List<LevelListResultBean.LevelInfo>>() {}.getType()));
                AppState.setPrivilegesList(gson.<List<LevelListResultBean.PrivilegesInfo>>fromJson(json.optString("privileges"),
                        new TypeToken<List<LevelListResultBean.PrivilegesInfo>>() {}.getType()));
            }
        }));
    }

    public static void getLevelListNew(ResultCallback<LevelListResultBean> callback) {
        // Same request and the same AppState updates as getLevelList.
        getLevelList(callback);
    }

    public static void getConvertInfo(ResultCallback<PointsConvertResultBean> callback) {
        post("convertinfo", null, toCallback(callback, PointsConvertResultBean.class, false, new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // optInt gives 0 for any missing key, so a reply without one of these keys resets
                // that AppState value to 0.
                AppState.points = json.optInt("points");
                AppState.validMonths = json.optInt("validmonths");
                AppState.pointsPerCoin = json.optInt("pointspercoin");
            }
        }));
    }

    /** rc 0 exchanged, 2 no bound phone, 3 over the limit (maxconvertpoints). */
    public static void doExchangePoints(String points, ResultCallback<AccountResultBean> callback) {
        // anyRc together with accountToState: the bean is delivered for every rc, while AppState
        // is updated only at rc 0.
        post("exchangepoints", null, toCallback(callback, AccountResultBean.class, true, accountToState), "points", points);
    }

    public static void getPointBill(String offset, ResultCallback<PointBillResultBean> callback) {
        // offset is passed through as text for paging, and every reply is delivered with its rc
        // inside the bean.
        post("pointbill", null, toCallback(callback, PointBillResultBean.class, true, null), "offset", offset);
    }

    // Rebates and coupons

    public static void getRechargeRebate(Handler handler) {
        // Posts 2009 with the body for rc 0, and 3001 for any other rc or no reply.
        post("rechargerebate", null, toHandler(handler, 2009, 3001, 3001));
    }

    public static void getRechargeRebate(ResultCallback<RebateResultBean> callback) {
        post("rechargerebate", null, toCallback(callback, RebateResultBean.class, false, new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // AppState receives the whole JSON, while the caller's bean carries only
                // userFirstPaid.
                AppState.handleRebateInfoResult(json);
            }
        }));
    }

    /** The game's own discount in percent (85 = 15% off; 0 = none). */
    public static void getInternalRebate(final ResultCallback<Double> callback) {
        post("internalrebate", null, new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // Failures mirror toCallback: code 1 without a reply, the server rc otherwise.
                if (body == null || rc != 0) {
                    callback.onFailure(body == null ? 1 : rc, body == null ? "网络连接失败" : json.optString("msg"));
                } else {
                    // optDouble gives NaN when the rebate key is absent, so a success without it
                    // delivers NaN rather than 0.
                    callback.onSuccess(json.optDouble("rebate"));
                }
            }
        });
    }

    /** what 2011 with the rebate of the last payment, 3012 when there is none. */
    public static void getRebateResult(Handler handler) {
        // One code covers both a non-zero rc and no reply.
        post("rebateresult", null, toHandler(handler, 2011, 3012, 3012));
    }

    public static void getCouponsForPay(Handler handler) {
        post("couponsforpay", null, toHandler(handler, 2028, 3001, 3001));
    }

    /** filter: 0 usable, 1 used or expired, 2 expired, an amount (fen): usable for it. what 2022, 3025 none (rc 1), 3001 no reply. */
    public static void getCoupons(Handler handler, int offset, Object filter) {
        // filter is sent through String.valueOf, so an Integer amount of 1990 goes out as "1990",
        // just like the flag values 0 to 2.
        post("coupons", null, toHandler(handler, 2022, 3001, 3025), "offset", String.valueOf(offset), "filter", String.valueOf(filter));
    }

    public static void getCoupons(int offset, int filter, ResultCallback<CouponOwnedInfo> callback) {
        // rc 1 is renamed 0 before toCallback, so an empty result calls onSuccess. The hook parses
        // the body a second time, so AppState and the caller's bean hold separate lists.
        post("coupons", null, remap(1, 0, toCallback(callback, CouponOwnedInfo.class, false, new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // getTickets is null when the reply lacks tickets, and that null is passed on as
                // it is.
                AppState.setCouponsList(new Gson().fromJson(body, CouponOwnedInfo.class).getTickets());
            }
        })), "offset", String.valueOf(offset), "filter", String.valueOf(filter));
    }

    public static void getCouponsDetail(Handler handler, String ticketId) {
        // ticketId is sent as given; 3026 covers both a non-zero rc and no reply.
        post("coupondetail", null, toHandler(handler, 2023, 3026, 3026), "ticketid", ticketId);
    }

    // User centre pages

    public static void getWelfareActivity(String packageName, ResultCallback<WelfareActivityBean> callback) {
        // Plain form: a non-zero rc becomes onFailure.
        post("welfareactivity", null, toCallback(callback, WelfareActivityBean.class), "packagename", packageName);
    }

    public static void getWelfareGift(ResultCallback<WelfareGiftBean> callback) {
        post("welfaregift", null, toCallback(callback, WelfareGiftBean.class));
    }

    /** Claims a gift: rc 0 with its code, 1 none left. */
    public static void receiveGift(String giftId, ResultCallback<GiftCodeBean> callback) {
        // anyRc delivers rc 1 to onSuccess as well, so check the bean's rc before reading its
        // code.
        post("getgift", null, toCallback(callback, GiftCodeBean.class, true, null), "giftid", giftId);
    }

    public static void getMessage(String packageName, ResultCallback<MsgInfoBean> callback) {
        post("message", null, toCallback(callback, MsgInfoBean.class), "packagename", packageName);
    }

    public static void getBill(ResultCallback<BillResultBean> callback) {
        post("bill", null, toCallback(callback, BillResultBean.class));
    }

    public static void getLuckDrawInfo(ResultCallback<LuckDrawBean> callback) {
        // The info request fails at any non-zero rc, unlike doLuckDraw below.
        post("luckdrawinfo", null, toCallback(callback, LuckDrawBean.class));
    }

    /** rc 0 with the prize won, 1 no draws left. */
    public static void doLuckDraw(ResultCallback<LuckDrawBean> callback) {
        // Every reply is delivered, so the bean's rc tells a prize from no draws left.
        post("luckdraw", null, toCallback(callback, LuckDrawBean.class, true, null));
    }

    public static void getMonthlyCardInfo(String appId, String appKey, ResultCallback callback) {
        // appKey replaces the appsecret for the sign, and appId replaces the base appid; the raw
        // ResultCallback receives a MonthlyCardHomeBean.
        post("monthlycard", appKey, toCallback(callback, MonthlyCardHomeBean.class), "appid", appId);
    }

    public static void getMonthlyGameInfo(String appId, String appKey, ResultCallback callback) {
        // Same key and appid handling as getMonthlyCardInfo; the reply is parsed as an AppBean.
        post("monthlygames", appKey, toCallback(callback, AppBean.class), "appid", appId);
    }

    /** rc 0 claimed, 1 not a member, 2 already claimed or not due. */
    public static void getMonthlyCardTicket(String appId, String appKey, String ticketId, ResultCallback<ApiResponse> callback) {
        // Every reply reaches onSuccess as an ApiResponse, so the caller reads its rc.
        post("monthlyticket", appKey, toCallback(callback, ApiResponse.class, true, null), "appid", appId, "ticketid", ticketId);
    }

    // Post-login popups

    public static void getActivityRecharge(ResultCallback<ActivityDescBean> callback) {
        // The popup requests use the plain form: only rc 0 reaches onSuccess.
        post("activityrecharge", null, toCallback(callback, ActivityDescBean.class));
    }

    public static void getActivityShotInfo(ResultCallback<ActivityDescBean> callback) {
        post("activityshot", null, toCallback(callback, ActivityDescBean.class));
    }

    public static void getPresenterCouponsInfo(ResultCallback<CouponPresenterInfo> callback) {
        post("presentcoupons", null, toCallback(callback, CouponPresenterInfo.class));
    }

    public static void getLevelUp(ResultCallback<LevelUpBaseBean> callback) {
        post("levelup", null, toCallback(callback, LevelUpBaseBean.class));
    }

    // Market and booking (the game gets an AppBean for the game lists, the reply text otherwise)

    public static void getGameAutoDownloadList(String appSign, ResultCallback callback) {
        // appSign is passed as given; the reply is parsed as an AppBean.
        post("autodownload", null, toCallback(callback, AppBean.class), "appsign", appSign);
    }

    public static void getGameBookingList(int pageNum, int pageSize, String session, ResultCallback callback, boolean refresh) {
        // Numbers are sent as decimal text and refresh as "1" or "0".
        post("bookinglist", null, toCallback(callback, AppBean.class), "pagenum", String.valueOf(pageNum),
                "pagesize", String.valueOf(pageSize), "session", session, "refresh", refresh ? "1" : "0");
    }

    public static void bookGame(String subject, ResultCallback callback) {
        // Plain form, so a non-zero rc becomes onFailure rather than an ApiResponse.
        post("bookgame", null, toCallback(callback, ApiResponse.class), "subject", subject);
    }

    public static void getGameBookStatus(String gameId, String subject, String packageName, ResultCallback callback) {
        // String.class, so the caller receives the raw reply text.
        post("bookstatus", null, toCallback(callback, String.class), "gameid", gameId, "subject", subject, "packagename", packageName);
    }

    public static void getUserBooked(String userName, ResultCallback callback) {
        // The username parameter overrides the logged-in user name from getBaseMap for this
        // request.
        post("userbooked", null, toCallback(callback, AppBean.class), "username", userName);
    }

    public static void getUserGame(String userName, ResultCallback callback) {
        // Same override as getUserBooked; only the action differs.
        post("usergames", null, toCallback(callback, AppBean.class), "username", userName);
    }

    /** Asks the server for the game's package and hands it to the DownloadService. */
    public static void downloadGame(String gameId) {
        post("downloadgame", null, new Reply() {
            @Override
            public void onReply(int rc, String body, JSONObject json) {
                // json is null when there was no reply, so it is tested before reading data.
                JSONObject game = json == null ? null : json.optJSONObject("data");
                // There is no callback: a missing reply, a non-zero rc, a reply without data or a
                // null SdkConfig.activity all end here without notice.
                if (rc != 0 || game == null || SdkConfig.activity == null) {
                    return;
                }
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setAppName(game.optString("name"));
                downloadInfo.setDownloadUrl(game.optString("apk"));
                downloadInfo.setPackageName(game.optString("packagename"));
                // Files go to the Download folder of external storage, and both sizes start at
                // "0".
                downloadInfo.setFilePath(Environment.getExternalStorageDirectory() + "/Download/");
                downloadInfo.setTotalSize("0");
                downloadInfo.setCurrentSize("0");
                downloadInfo.setIconUrl(game.optString("icon"));
                downloadInfo.setDownloadFrom("market");
                // The service receives the DownloadInfo under the extra key downloadInfo, with the
                // startdownload action.
                Intent intent = new Intent(SdkConfig.activity, DownloadService.class);
                intent.putExtra("downloadInfo", downloadInfo);
                intent.setAction("com.lorretra.xysdk.startdownload");
                SdkConfig.activity.startService(intent);
            }
        }, "gameid", gameId);
    }
}

/*
 * Holds in static fields what the server has sent about the logged-in user during the running
 * session, so every page reads the same values. Each reply handler copies JSON fields into these
 * fields and then sets a private loaded flag. The needUpdate* and is*Invalid checks read those
 * flags, or test whether a list is null or empty, to tell a page whether to fetch again. init
 * clears everything, and setReloadBill makes the account count as stale until the next account
 * reply arrives.
 */
package com.lorretra.xysdk.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the SDK has loaded about the logged-in user (account, level, rebates, coupons) for this session.
 * The needUpdate* / is*Invalid checks tell the pages whether to ask the server again.
 */
public class AppState {
    // Account (handleAccountInfoResult)
    public static int amount;
    public static int points;
    public static int couponCount;
    public static String currentLevel;
    public static int currentGrowth;
    public static int levelUpGrowth;
    public static boolean phoneBound;

    // Points exchange
    public static int validMonths;
    public static int pointsPerCoin;

    // Recharge rebates (handleRebateInfoResult) and the rebate of the last payment (handleRebateResult)
    public static int rebateStatus;
    public static int rebateRatio;
    public static String rebateType;
    public static int maxRandomRebate;
    public static int monthRechargeCount;
    public static int monthRebateRatio;
    public static ArrayList<Map<String, String>> rebateRules;
    public static List<RebateResultBean.Stage> festivalRebateStages;
    public static int rebateAmount;
    public static String rebateExpiry;

    // Which results of the pay result page were shown
    public static boolean payResultShown;
    public static boolean rebateResultShown;
    public static boolean accountResultShown;
    public static boolean couponResultShown;

    /**
     * The reply handlers set these flags and only init clears them; the needUpdate checks read
     * them.
     */
    private static boolean accountLoaded;
    private static boolean levelInfoLoaded;
    private static boolean rebateInfoLoaded;
    /**
     * True from setReloadBill(true) until the next account reply, which keeps needUpdateAccount
     * true even after the account was loaded.
     */
    private static boolean reloadBill;
    private static List<CouponBaseBean> couponsList;
    private static List<LevelListResultBean.LevelInfo> levelList;
    private static List<LevelListResultBean.PrivilegesInfo> privilegesList;

    /** Forgets everything loaded; called when the SDK starts and before each login. */
    public static void init() {
        amount = 0;
        points = 0;
        couponCount = 0;
        currentLevel = null;
        currentGrowth = 0;
        levelUpGrowth = 0;
        phoneBound = false;
        validMonths = 0;
        pointsPerCoin = 0;
        rebateStatus = 0;
        rebateRatio = 0;
        rebateType = null;
        maxRandomRebate = 0;
        monthRechargeCount = 0;
        monthRebateRatio = 0;
        rebateRules = null;
        festivalRebateStages = null;
        // -1 rather than 0 marks that no rebate result has arrived; handleRebateResult falls back
        // to the same -1 when the reply has no amount.
        rebateAmount = -1;
        rebateExpiry = null;
        accountLoaded = false;
        levelInfoLoaded = false;
        rebateInfoLoaded = false;
        reloadBill = false;
        couponsList = null;
        levelList = null;
        privilegesList = null;
    }

    /** Account reply: xyb (coins, fen), points, couponcount, level, growth, levelupgrowth. */
    public static void handleAccountInfoResult(JSONObject json) {
        amount = json.optInt("xyb");
        points = json.optInt("points");
        couponCount = json.optInt("couponcount");
        // The account reply carries the level fields too, so loading the account also marks the
        // level info as loaded.
        handleLevelInfoResult(json);
        accountLoaded = true;
        // An account reply ends a pending reload, so needUpdateAccount stays false until
        // setReloadBill(true) is called again.
        reloadBill = false;
    }

    /** Level reply: level (integer text), growth, levelupgrowth. */
    public static void handleLevelInfoResult(JSONObject json) {
        // Falls back to the text "0" when the key is missing, so currentLevel is never null after
        // a level reply.
        currentLevel = json.optString("level", "0");
        currentGrowth = json.optInt("growth");
        levelUpGrowth = json.optInt("levelupgrowth");
        levelInfoLoaded = true;
    }

    /**
     * Recharge rebate reply: status (0 = rebates on), ratio, type ("none", "random", "stage"), maxrandom,
     * monthrechargecount, monthrebateratio, rules [{minmoney, rebateratio}], stages [{minmoney, maxmoney, rebateratio}].
     */
    public static void handleRebateInfoResult(JSONObject json) {
        rebateStatus = json.optInt("status");
        rebateRatio = json.optInt("ratio");
        // A missing type becomes "none", but handleRebateResult later overwrites this field with
        // the payment's type, which is empty text if that reply has none.
        rebateType = json.optString("type", "none");
        maxRandomRebate = json.optInt("maxrandom");
        monthRechargeCount = json.optInt("monthrechargecount");
        monthRebateRatio = json.optInt("monthrebateratio");
        JSONArray rules = json.optJSONArray("rules");
        // A reply without a rules array drops the earlier rules instead of keeping them.
        if (rules == null) {
            rebateRules = null;
        } else {
            rebateRules = new ArrayList<Map<String, String>>();
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = rule.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns every value into text, so a rule {minmoney: 100,
                    // rebateratio: 5} is stored as the strings "100" and "5".
                    map.put(key, rule.optString(key));
                }
                rebateRules.add(map);
            }
        }
        JSONArray stages = json.optJSONArray("stages");
        // The array is written back to JSON text and read by Gson into Stage beans. An absent
        // stages key leaves null, which isFestivalRebateInvalid treats as no festival rebate.
        festivalRebateStages = stages == null ? null : new Gson().<List<RebateResultBean.Stage>>fromJson(stages.toString(),
                new TypeToken<List<RebateResultBean.Stage>>() {}.getType());
        // Set even when rules or stages were missing, so an incomplete reply still counts as
        // loaded.
        rebateInfoLoaded = true;
    }

    /** Rebate of the payment just made: amount (fen), expiry, type. */
    public static void handleRebateResult(JSONObject json) {
        rebateAmount = json.optInt("amount", -1);
        rebateExpiry = json.optString("expiry");
        rebateType = json.optString("type");
    }

    public static boolean needUpdateAccount() {
        // True before the first account reply, and again while a reload is pending.
        return !accountLoaded || reloadBill;
    }

    public static boolean needUpdateLevelInfo() {
        return !levelInfoLoaded;
    }

    public static boolean needUpdateRebateInfo() {
        return !rebateInfoLoaded;
    }

    public static boolean needUpdateConvertInfo() {
        // A rate of 0 or less counts as not loaded; init sets it back to 0.
        return pointsPerCoin <= 0;
    }

    /** A payment was started (true) or given up (false): the account and bill are to be loaded again. */
    public static void setReloadBill(boolean reload) {
        reloadBill = reload;
    }

    public static boolean isFestivalRebateInvalid() {
        return festivalRebateStages == null || festivalRebateStages.isEmpty();
    }

    public static List<CouponBaseBean> getCouponsList() {
        return couponsList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getCouponsList.
     */
    public static void setCouponsList(List<CouponBaseBean> list) {
        couponsList = list;
    }

    public static List<LevelListResultBean.LevelInfo> getLevelList() {
        return levelList;
    }

    public static void setLevelList(List<LevelListResultBean.LevelInfo> list) {
        levelList = list;
    }

    public static boolean isLevelListInvalid() {
        return levelList == null || levelList.isEmpty();
    }

    /**
     * An empty list counts as not loaded, so a server answer with no levels makes every check
     * fetch again.
     */
    public static boolean needUpdateLevelList() {
        return isLevelListInvalid();
    }

    public static List<LevelListResultBean.PrivilegesInfo> getPrivilegesList() {
        return privilegesList;
    }

    public static void setPrivilegesList(List<LevelListResultBean.PrivilegesInfo> list) {
        privilegesList = list;
    }

    public static boolean isPrivilegesListInvalid() {
        return privilegesList == null || privilegesList.isEmpty();
    }

    /**
     * Same rule as the level list: null or empty means fetch from the server.
     */
    public static boolean needUpdatePrivilegesList() {
        return isPrivilegesListInvalid();
    }
}

/*
 * Keeps the SDK's remembered login accounts, its auto-login choice and its third-party credentials
 * in the "XYSDKUser" store, reached through BindTipsHelper with SdkConfig.appContext, so that
 * context must be set before any method here runs. Saved accounts live in numbered slots
 * 1..LoginAccountCount, and each slot n is the key pair "RMUserName"+n and "UserPassWordM"+n. A
 * legacy "RMUserPassWord"+n key per slot is migrated by encryptPassWord. setAccountOrder rewrites
 * the slots as a most-recent-first list, which getAccountOrder, getFirstName and getFirstPassword
 * read back. The current login type and third-party token are held only in static fields, apart
 * from the persisted "<type>_token" and "<type>_openid" entries, and getPassword combines the two.
 */
package com.lorretra.xysdk.tools;

import android.text.TextUtils;

import com.lorretra.xysdk.bean.AccountInfo;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.BindTipsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    /**
     * Held in memory only: it starts as account login, changes only through setThirdPartyLoginType
     * and is lost when the process restarts.
     */
    private static String loginType = "account";
    public static String accountLoginType = "account";
    public static String qqLoginType = "qq";
    public static String wxLoginType = "wx_qr";
    /**
     * Set by setThirdPartyLoginTokenAndOpenId and read by getPassword; these fields are separate
     * from the persisted values that getThirdPartyToken and getThirdPartyOpenId return.
     */
    public static String thirdPartyToken = "";
    public static String thirdPartyOpenId = "";

    /**
     * Writes empty strings under "qq_token", "qq_openid", "wx_qr_token" and "wx_qr_openid"; the
     * in-memory token and openid fields keep their values.
     */
    public static void clearAllThirdPartyInfo() {
        setThirdPartyToken(qqLoginType, "");
        setThirdPartyOpenId(qqLoginType, "");
        setThirdPartyToken(wxLoginType, "");
        setThirdPartyOpenId(wxLoginType, "");
    }

    public static void clearAutoLogin() {
        setAutoLoginType(-1);
        setAutoLogin(false);
    }

    /**
     * For each slot, stores the output of SdkToolUtils.get32MD5Str applied to the cleartext under
     * the slot's "UserPassWordM" key, then deletes the cleartext key. Slots with an empty or
     * absent cleartext are left alone, so a second run changes nothing.
     */
    public static void encryptPassWord() {
        int count = getLoginAccountCount();
        if (count > 0) {
            for (int i = 1; i <= count; i++) {
                String cleartext = getCleartext(i);
                if (!TextUtils.isEmpty(cleartext)) {
                    setPassword(SdkToolUtils.get32MD5Str(cleartext), i);
                    removeCleartext(i);
                }
            }
        }
    }

    public static List<AccountInfo> getAccountOrder() {
        List<AccountInfo> accountInfoList = new ArrayList<>();
        for (int i = 1; i <= getLoginAccountCount(); i++) {
            AccountInfo info = getInfo(i);
            // Only entries whose isValid returns true are kept, so the list can be shorter than
            // LoginAccountCount.
            if (info.isValid()) {
                accountInfoList.add(info);
            }
        }
        return accountInfoList;
    }

    /**
     * Values written by this class are 0 for account, 1 for qq and 2 for wx; -1 means cleared or
     * never set.
     */
    public static int getAutoLoginType() {
        return BindTipsHelper.getInt(SdkConfig.appContext, "XYSDKUser", "autoLoginType", -1);
    }

    public static String getCleartext(int account) {
        StringBuilder sb = new StringBuilder();
        sb.append("RMUserPassWord");
        sb.append(account);
        return BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", sb.toString(), "");
    }

    public static String getFirstName() {
        return getInfo(1).getName();
    }

    public static String getFirstPassword() {
        return getInfo(1).getPassword();
    }

    public static List<AccountInfo> getGlobalAccount() {
        return SdkToolUtils.checkFile(new File(SdkConfig.appContext.getFilesDir(), "back.xml").getPath());
    }

    /**
     * Missing keys read back as empty strings rather than null. No range check is made, so any
     * index yields an object.
     */
    public static AccountInfo getInfo(int account) {
        AccountInfo accountInfo = new AccountInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("RMUserName");
        sb.append(account);
        String name = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("UserPassWordM");
        sb2.append(account);
        String password = sb2.toString();
        accountInfo.setName(BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", name, ""));
        accountInfo.setPassword(BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", password, ""));
        return accountInfo;
    }

    public static String getLastLoginUserName() {
        return BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", "last_login_username", "");
    }

    public static int getLoginAccountCount() {
        // The count is stored as a string; a value that fails to parse is logged and treated as 0,
        // so the slot loops then run zero times.
        String count = BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", "LoginAccountCount", "0");
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * With a non-blank in-memory token and loginType qq or wx_qr, the token gets a prefix: token
     * "abc" under qq gives "qqtoken_abc". With account login or a blank token, the password from
     * slot 1 is returned.
     */
    public static String getPassword() {

        if (!TextUtils.isEmpty(thirdPartyToken.trim())) {
            if (loginType.equals(qqLoginType)) {
                return "qqtoken_" + thirdPartyToken;
            } else if (loginType.equals(wxLoginType) || loginType.equals(wxLoginType)) {
                return "wxtoken_" + thirdPartyToken;
            }
        }
        return getFirstPassword();
    }

    /**
     * The raw username itself is the key, in the same store as all other entries.
     */
    public static String getQuickPassword(String username) {
        return BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", username, "");
    }

    /**
     * Maps 1 to qq and 2 to wx_qr; any other number, such as 0, means account login.
     */
    public static String getThirdPartyLoginType(int platform) {
        String str;
        if (1 == platform) {
            str = qqLoginType;
        } else if (2 == platform) {
            str = wxLoginType;
        } else {
            str = accountLoginType;
        }
        return str;
    }

    public static String getThirdPartyOpenId(int platform) {
        // Platforms other than 1 or 2 leave the type empty, so the key looked up becomes just
        // "_openid"; getThirdPartyToken(int) behaves the same with "_token".
        String thirdPartyType = "";
        if (1 == platform) {
            thirdPartyType = qqLoginType;
        } else if (2 == platform) {
            thirdPartyType = wxLoginType;
        }
        return getThirdPartyOpenId(thirdPartyType);
    }

    public static String getThirdPartyOpenId(String thirdPartyType) {
        StringBuilder sb = new StringBuilder();
        sb.append(thirdPartyType);
        sb.append("_openid");
        return BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", sb.toString(), "");
    }

    public static String getThirdPartyToken(int platform) {
        String thirdPartyType = "";
        if (1 == platform) {
            thirdPartyType = qqLoginType;
        } else if (2 == platform) {
            thirdPartyType = wxLoginType;
        }
        return getThirdPartyToken(thirdPartyType);
    }

    public static String getThirdPartyToken(String thirdPartyType) {
        StringBuilder sb = new StringBuilder();
        sb.append(thirdPartyType);
        sb.append("_token");
        return BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", sb.toString(), "");
    }

    public static boolean isAccountLogin() {
        return accountLoginType.equals(loginType);
    }

    public static boolean isAutoLogin() {
        // Only the exact string "1" counts as enabled; an absent key reads as "0".
        return "1".equals(BindTipsHelper.getString(SdkConfig.appContext, "XYSDKUser", "IsAutoLogin", "0"));
    }

    public static boolean isThirdPartyLogin(String thirdPartyType) {
        return qqLoginType.equals(thirdPartyType) || wxLoginType.equals(thirdPartyType);
    }

    public static void removeCleartext(int account) {
        StringBuilder sb = new StringBuilder();
        sb.append("RMUserPassWord");
        sb.append(account);
        BindTipsHelper.remove(SdkConfig.appContext, "XYSDKUser", sb.toString());
    }

    /**
     * Removes both keys of one slot but leaves LoginAccountCount unchanged, so getInfo on that
     * index then returns empty strings.
     */
    public static void removeInfo(int account) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("UserPassWordM");
        sb2.append(account);
        BindTipsHelper.remove(SdkConfig.appContext, "XYSDKUser", sb2.toString());
        StringBuilder sb = new StringBuilder();
        sb.append("RMUserName");
        sb.append(account);
        BindTipsHelper.remove(SdkConfig.appContext, "XYSDKUser", sb.toString());
    }

    /**
     * Resets only the in-memory type and credentials; persisted tokens are cleared by
     * clearAllThirdPartyInfo.
     */
    public static void resetThirdPartyInfo() {
        setThirdPartyLoginType(accountLoginType);
        setThirdPartyLoginTokenAndOpenId("", "");
    }

    public static void setAccountAutoLogin() {
        setAutoLoginType(0);
        setAutoLogin(true);
    }

    /**
     * Builds a most-recent-first list: the given account first, then the existing slots in order,
     * skipping any with the same name, capped at five, and writes it to slots 1..max. Example:
     * slots a, b, c and a call with b give b (new password), a, c with a count of 3. With five
     * stored names and a new one, the old fifth is dropped. An empty name does nothing.
     */
    public static void setAccountOrder(String name, String password) {
        if (!TextUtils.isEmpty(name)) {
            List<AccountInfo> accountInfoList = new ArrayList<>();
            accountInfoList.add(new AccountInfo(name, password));
            for (int i = 1; i <= getLoginAccountCount(); i++) {
                AccountInfo info = getInfo(i);
                if (!name.equals(info.getName())) {
                    accountInfoList.add(info);
                }
            }
            // Slots above max are neither rewritten nor removed; they simply fall outside the new
            // count.
            int max = Math.min(accountInfoList.size(), 5);
            for (int i = 0; i < max; i++) {
                setInfo(accountInfoList.get(i), i + 1);
            }
            setLoginAccountCount(max);
        }
    }

    public static void setAutoLogin(boolean isAutoLogin) {
        String str;
        if (isAutoLogin) {
            str = "1";
        } else {
            str = "0";
        }
        BindTipsHelper.setString(SdkConfig.appContext, "XYSDKUser", "IsAutoLogin", str);
    }

    private static void setAutoLoginType(int type) {
        BindTipsHelper.setInt(SdkConfig.appContext, "XYSDKUser", "autoLoginType", type);
    }

    /**
     * Writes to back.xml in the app's files directory, the same file getGlobalAccount reads.
     * Failures are only printed, so callers get no sign that nothing was written.
     */
    public static void setGlobalAccount(List<AccountInfo> infoList) {
        File file = new File(SdkConfig.appContext.getFilesDir(), "back.xml");
        try {
            SdkToolUtils.backUpXml(file, infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setInfo(AccountInfo info, int account) {
        if (info != null) {
            setInfo(info.getName(), info.getPassword(), account);
        }
    }

    public static void setInfo(String name, String password, int account) {
        setName(name, account);
        setPassword(password, account);
    }

    public static void setLastLoginUserName(String name) {
        BindTipsHelper.setString(SdkConfig.appContext, "XYSDKUser", "last_login_username", name);
    }

    public static void setLoginAccountCount(int count) {
        BindTipsHelper.setString(SdkConfig.appContext, "XYSDKUser", "LoginAccountCount", String.valueOf(count));
    }

    public static void setName(String name, int account) {
        StringBuilder sb = new StringBuilder();
        sb.append("RMUserName");
        sb.append(account);
        BindTipsHelper.setString(SdkConfig.appContext, "XYSDKUser", sb.toString(), name);
    }

    public static void setPassword(String password, int account) {
        StringBuilder sb = new StringBuilder();
        sb.append("UserPassWordM");
        sb.append(account);
        BindTipsHelper.setString(SdkConfig.appContext, "XYSDKUser", sb.toString(), password);
    }

    public static void setQQAutoLogin() {
        setAutoLoginType(1);
        setAutoLogin(true);
    }

    public static void setQuickPassword(String username, String password) {
        BindTipsHelper.setString(SdkConfig.appContext, "XYSDKUser", username, password);
    }

    public static void setThirdPartyLoginTokenAndOpenId(String token, String openId) {
        thirdPartyToken = token;
        thirdPartyOpenId = openId;
    }

    public static void setThirdPartyLoginType(String thirdPartyType) {
        loginType = thirdPartyType;
    }

    public static void setThirdPartyOpenId(String thirdPartyType, String openId) {
        StringBuilder sb = new StringBuilder();
        sb.append(thirdPartyType);
        sb.append("_openid");
        BindTipsHelper.setString(SdkConfig.appContext, "XYSDKUser", sb.toString(), openId);
    }

    public static void setThirdPartyToken(String thirdPartyType, String token) {
        StringBuilder sb = new StringBuilder();
        sb.append(thirdPartyType);
        sb.append("_token");
        BindTipsHelper.setString(SdkConfig.appContext, "XYSDKUser", sb.toString(), token);
    }

    public static void setWXAutoLogin() {
        setAutoLoginType(2);
        setAutoLogin(true);
    }
}

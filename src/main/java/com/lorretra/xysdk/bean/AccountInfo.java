/*
 * Pairs an account name with its password; constructors and setters store values as given, without
 * trimming or checks.
 */
package com.lorretra.xysdk.bean;

import android.text.TextUtils;

public class AccountInfo {
    private String name;
    private String password;

    /** A remembered account is usable when it has a name and a password. */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(password);
    }
    public String getName() {
        return name;
    }
    public String getPassword() {
        return password;
    }
    public AccountInfo(String name, String password) {
        this.name = name;
        this.password = password;
    }
    /**
     * Leaves both fields null, so isValid stays false until both are set non-empty.
     */
    public AccountInfo() {
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPassword(String password) {
        this.password = password;
    }
}

/*
 * Mutable bean describing one payment order: product name and body, trade number, amount and
 * balance, the paying role and its server, and free-form customInfo and customAppId. Each field
 * has one setter and one getter that store and return it unchanged, with no validation. Strings
 * stay null and ints stay 0 until set, so a reader must cope with missing values.
 */
package com.lorretra.xysdk;

public class PaymentInfo {
    private String productName;
    private String tradeno;
    private String productBody;
    /**
     * Plain int with no range check; reads as 0 if setBalance was never called.
     */
    private int balance;
    private String roleId;
    private String serverId;
    private String serverName;
    /**
     * Role level and vipLevel are kept as strings, not numbers, so callers pass them already
     * formatted.
     */
    private String roleLevel;
    private String roleName;
    private String vipLevel;
    private String customInfo;
    /**
     * Plain int like balance; nothing here ties it to balance or checks that it is positive.
     */
    private int amount;
    private String customAppId;

    public void setProductName(String productName) {
        this.productName = productName;
    }
    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }
    public void setProductBody(String productBody) {
        this.productBody = productBody;
    }
    public void setBalance(int balance) {
        this.balance = balance;
    }
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }
    public void setAmount(int amount) {
        this.amount = amount;
    }
    public void setCustomAppId(String customAppId) {
        this.customAppId = customAppId;
    }
    public String getCustomInfo() {
        return customInfo;
    }
    public String getTradeno() {
        return tradeno;
    }
    public String getProductName() {
        return productName;
    }
    public String getProductBody() {
        return productBody;
    }
    public int getAmount() {
        return amount;
    }
    public String getCustomAppId() {
        return customAppId;
    }
    public int getBalance() {
        return balance;
    }
    public String getRoleId() {
        return roleId;
    }
    public String getRoleLevel() {
        return roleLevel;
    }
    public String getRoleName() {
        return roleName;
    }
    public String getServerId() {
        return serverId;
    }
    public String getServerName() {
        return serverName;
    }
    public String getVipLevel() {
        return vipLevel;
    }
}

/*
 * Gson reads only userFirstPaid from the rechargerebate reply. Stage holds minmoney, maxmoney and
 * a float rebateratio, and no field of the outer class refers to it.
 */
package com.lorretra.xysdk.bean;

public class RebateResultBean {
    private boolean userFirstPaid;

    public boolean isUserFirstPaid() {
        return userFirstPaid;
    }

    public static class Stage {
        private int maxmoney;
        private float rebateratio;
        private int minmoney;

        public int getMaxmoney() {
            return maxmoney;
        }
        public float getRebateratio() {
            return rebateratio;
        }
        public int getMinmoney() {
            return minmoney;
        }
    }
}

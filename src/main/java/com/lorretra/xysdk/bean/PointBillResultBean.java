/*
 * Gson shape of the pointbill reply, which is delivered for any rc, so read rc first; count and
 * the BillInfo list, with points and a long time, come as sent.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class PointBillResultBean {
    private int rc;
    private int count;
    private List<PointBillResultBean.BillInfo> data;

    public int getRc() {
        return rc;
    }
    public int getCount() {
        return count;
    }
    public List<PointBillResultBean.BillInfo> getData() {
        return data;
    }

    public static class BillInfo {
        private String desc;
        private int points;
        private long time;

        public String getDesc() {
            return desc;
        }
        public int getPoints() {
            return points;
        }
        public long getTime() {
            return time;
        }
    }
}

/*
 * Gson shape of the welfareactivity reply: list holds activities whose dates, desc, url and method
 * are all Strings, passed on exactly as the server writes them.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class WelfareActivityBean {
    private List<WelfareActivityBean.Info> list;

    public List<WelfareActivityBean.Info> getList() {
        return list;
    }

    public static class Info {
        private String id;
        private String name;
        /**
         * startDate and endDate use camel case, while WelfareGiftBean uses start_date, so each
         * class follows the keys of its own reply.
         */
        private String startDate;
        private String endDate;
        private String desc;
        private String url;
        private String method;

        public String getId() {
            return id;
        }
        public String getName() {
            return name;
        }
        public String getStartDate() {
            return startDate;
        }
        public String getEndDate() {
            return endDate;
        }
        public String getDesc() {
            return desc;
        }
        public String getUrl() {
            return url;
        }
        public String getMethod() {
            return method;
        }
    }
}

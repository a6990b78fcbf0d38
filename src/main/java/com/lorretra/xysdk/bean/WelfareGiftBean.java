/*
 * Gson shape of the welfaregift reply: data lists the gifts, and giftId is text, the type that
 * receiveGift takes.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class WelfareGiftBean {
    private List<WelfareGiftBean.Info> data;

    public List<WelfareGiftBean.Info> getData() {
        return data;
    }

    public static class Info {
        private String giftId;
        /**
         * start_date and date are longs, while status and code below are Strings; the underscore
         * names match the reply's keys, so renaming them would break the mapping.
         */
        private long start_date;
        private long date;
        private String name;
        private String game_name;
        private String content;
        private String method;
        private String status;
        private String code;

        public String getGiftId() {
            return giftId;
        }
        public long getStart_date() {
            return start_date;
        }
        public long getDate() {
            return date;
        }
        public String getName() {
            return name;
        }
        public String getGame_name() {
            return game_name;
        }
        public String getContent() {
            return content;
        }
        public String getMethod() {
            return method;
        }
        public String getStatus() {
            return status;
        }
        public String getCode() {
            return code;
        }
    }
}

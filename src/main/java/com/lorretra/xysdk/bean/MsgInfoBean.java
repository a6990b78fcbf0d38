/*
 * Gson shape of the message reply: msg lists entries with title, content and a long time, kept as
 * the server's number.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class MsgInfoBean {
    private List<MsgInfoBean.Info> msg;

    public List<MsgInfoBean.Info> getMsg() {
        return msg;
    }

    public static class Info {
        private String title;
        private String content;
        private long time;

        public String getTitle() {
            return title;
        }
        public String getContent() {
            return content;
        }
        public long getTime() {
            return time;
        }
    }
}

/*
 * Wraps a single nested Info under activity; getActivity returns null when none was set.
 */
package com.lorretra.xysdk.bean;

public class ActivityDescBean {
    private ActivityDescBean.Info activity;

    public ActivityDescBean.Info getActivity() {
        return activity;
    }

    /**
     * Holds url, link, image url and two int display values, all read-only with no setters and
     * defaulting to null or 0.
     */
    public static class Info {
        private String url;
        private int displaycount;
        private String imageurl;
        private String link;
        private int displaytime;

        public String getUrl() {
            return url;
        }
        public int getDisplaycount() {
            return displaycount;
        }
        public String getImageurl() {
            return imageurl;
        }
        public String getLink() {
            return link;
        }
        public int getDisplaytime() {
            return displaytime;
        }
    }
}

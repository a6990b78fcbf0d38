/*
 * Gson reply shape for game lists: data holds AppInfo entries with id, name and icon, and any key
 * missing from the JSON leaves its field null.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class AppBean {
    private List<AppBean.AppInfo> data;

    public List<AppBean.AppInfo> getData() {
        return data;
    }

    public static class AppInfo {
        private String id;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }
        public String getName() {
            return name;
        }
        public String getIcon() {
            return icon;
        }
    }
}

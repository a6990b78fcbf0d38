/*
 * Gson shape of the getidinfo reply; idcard is null when the reply has no idcard object, and its
 * fields stay null in the same way.
 */
package com.lorretra.xysdk.bean;

public class IdInfoBean {
    private IdInfoBean.Idcard idcard;

    public IdInfoBean.Idcard getIdcard() {
        return idcard;
    }

    public static class Idcard {
        private String name;
        private String idnumber;

        public String getName() {
            return name;
        }
        public String getIdnumber() {
            return idnumber;
        }
    }
}

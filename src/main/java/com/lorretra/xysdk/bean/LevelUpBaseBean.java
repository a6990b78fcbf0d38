/*
 * Gson shape of the levelup reply: a levelup object holding an int level, null when absent.
 */
package com.lorretra.xysdk.bean;

public class LevelUpBaseBean {
    private LevelUpBaseBean.Info levelup;

    public LevelUpBaseBean.Info getLevelup() {
        return levelup;
    }

    public static class Info {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}

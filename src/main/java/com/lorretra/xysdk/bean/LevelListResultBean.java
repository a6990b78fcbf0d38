/*
 * Types for the levellist reply. Gson fills only levelgroup into this bean; getLevelList parses
 * LevelInfo and PrivilegesInfo separately from the levels and privileges keys and stores them in
 * AppState. TicketInfo appears in each group's week_tickets and month_tickets lists.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class LevelListResultBean {
    private List<LevelListResultBean.LevelGroupInfo> levelgroup;

    public List<LevelListResultBean.LevelGroupInfo> getLevelgroup() {
        return levelgroup;
    }

    public static class LevelGroupInfo {
        /**
         * Field names copy the JSON keys, underscores included, so renaming them would break the
         * Gson mapping.
         */
        private List<LevelListResultBean.TicketInfo> week_tickets;
        private List<LevelListResultBean.TicketInfo> month_tickets;
        /**
         * levelstart and levelend are plain ints as the server sends them; this class does not
         * check their order.
         */
        private int levelstart;
        private int levelend;
        private int groupui;
        private String title;

        public List<LevelListResultBean.TicketInfo> getWeek_tickets() {
            return week_tickets;
        }
        public List<LevelListResultBean.TicketInfo> getMonth_tickets() {
            return month_tickets;
        }
        public int getLevelstart() {
            return levelstart;
        }
        public int getLevelend() {
            return levelend;
        }
        public int getGroupui() {
            return groupui;
        }
        public String getTitle() {
            return title;
        }
    }

    public static class LevelInfo {
        /**
         * level is text here, while LevelUpBaseBean carries the level as an int.
         */
        private String level;
        private String iconurl2;
        private int growth;

        public String getLevel() {
            return level;
        }
        public int getGrowth() {
            return growth;
        }
        public String getIconurl2() {
            return iconurl2;
        }
    }

    public static class PrivilegesInfo {
        private int feature;
        private String level;
        private String name;

        public int getFeature() {
            return feature;
        }
        public String getLevel() {
            return level;
        }
        public String getName() {
            return name;
        }
    }

    public static class TicketInfo {
        /**
         * type is the only field with a setter, so callers can change it after parsing; Gson also
         * sets it when the JSON has a type key.
         */
        private int type;
        private String category;
        private int rate;
        private int reduceamount;
        private int overamount;
        private int count;

        public void setType(int type) {
            this.type = type;
        }
        public String getCategory() {
            return category;
        }
        public int getRate() {
            return rate;
        }
        public int getReduceamount() {
            return reduceamount;
        }
        public int getOveramount() {
            return overamount;
        }
        public int getType() {
            return type;
        }
        public int getCount() {
            return count;
        }
    }
}

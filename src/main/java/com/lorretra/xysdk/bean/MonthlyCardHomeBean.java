/*
 * Gson shape of the monthlycard reply, nested under data. Data gathers link-and-title entries for
 * agreement, notice, support and product name, two Benefit blocks that each list MonthlyCardTicket
 * coupons, the purchase options, and the member games, which reuse AppBean.AppInfo so those
 * entries read like the game-list replies.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

public class MonthlyCardHomeBean {
    private MonthlyCardHomeBean.Data data;

    public MonthlyCardHomeBean.Data getData() {
        return data;
    }

    public static class Benefit {
        private String title;
        private List<MonthlyCardHomeBean.MonthlyCardTicket> tickets;
        /**
         * startdate is a long here, while Data.endtime is a String, so the two dates need
         * different handling.
         */
        private long startdate;

        public String getTitle() {
            return title;
        }
        public List<MonthlyCardHomeBean.MonthlyCardTicket> getTickets() {
            return tickets;
        }
        public long getStartdate() {
            return startdate;
        }
    }

    public static class Data {
        private MonthlyCardHomeBean.TitleInfo agreement;
        private MonthlyCardHomeBean.TitleInfo notice;
        /**
         * firstBenefit and secondBenefit are separate fields, not a list, so the JSON must use
         * exactly those two keys.
         */
        private MonthlyCardHomeBean.Benefit firstBenefit;
        private MonthlyCardHomeBean.Benefit secondBenefit;
        private MonthlyCardHomeBean.TitleInfo support;
        private MonthlyCardHomeBean.TitleInfo productName;
        private List<MonthlyCardHomeBean.Option> options;
        private List<AppBean.AppInfo> apps;
        private String endtime;

        public MonthlyCardHomeBean.TitleInfo getAgreement() {
            return agreement;
        }
        public MonthlyCardHomeBean.TitleInfo getNotice() {
            return notice;
        }
        public MonthlyCardHomeBean.Benefit getFirstBenefit() {
            return firstBenefit;
        }
        public MonthlyCardHomeBean.Benefit getSecondBenefit() {
            return secondBenefit;
        }
        public MonthlyCardHomeBean.TitleInfo getSupport() {
            return support;
        }
        public MonthlyCardHomeBean.TitleInfo getProductName() {
            return productName;
        }
        public List<MonthlyCardHomeBean.Option> getOptions() {
            return options;
        }
        public List<AppBean.AppInfo> getApps() {
            return apps;
        }
        public String getEndtime() {
            return endtime;
        }
    }

    public static class MonthlyCardTicket {
        /**
         * id is text, the same type that getMonthlyCardTicket takes as ticketId.
         */
        private String id;
        private String name;
        private String category;
        private int rate;
        private int reduceamount;
        private int overamount;
        /**
         * status is a plain int; no values for it are named here.
         */
        private int status;

        public String getId() {
            return id;
        }
        public String getName() {
            return name;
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
        public int getStatus() {
            return status;
        }
    }

    public static class Option {
        /**
         * Every Option field, price and duration included, is a String, so these values arrive as
         * display text and are not numbers to compute with.
         */
        private String description;
        private String unit;
        private String name;
        private String price;
        private String duration;

        public String getDescription() {
            return description;
        }
        public String getUnit() {
            return unit;
        }
        public String getName() {
            return name;
        }
        public String getPrice() {
            return price;
        }
        public String getDuration() {
            return duration;
        }
    }

    public static class TitleInfo {
        /**
         * link and title stay null when an entry lacks them, and a whole TitleInfo is null when
         * its key is missing.
         */
        private String link;
        private String title;

        public String getLink() {
            return link;
        }
        public String getTitle() {
            return title;
        }
    }
}

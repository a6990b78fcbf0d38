/*
 * Sorts VIP levels into seven visual groups. Each group names the drawable and colour resources
 * that its pages use, held as resource names in strings rather than as compiled ids.
 */
package com.lorretra.xysdk.constant;

public class ViewConstant {
    /**
     * The looks of the VIP level groups, in the order of the server's groupui (1 = VIP_0): the level range,
     * background and banner drawables, and text, gradient and tag colours (resource names).
     */
    public enum VIP_INFO {
        /**
         * The ranges are inclusive and follow each other without gaps: level 5 falls in VIP_4 (4
         * to 6), while VIP_0 and VIP_16 each cover a single level.
         */
        VIP_0(0, 0, "xy_vip_bg_0", "xy_vip_banner_0", "xy_vip_text_0", "xy_vip_gradient_0", "xy_vip_tag_0"),
        VIP_1(1, 3, "xy_vip_bg_1", "xy_vip_banner_1", "xy_vip_text_1", "xy_vip_gradient_1", "xy_vip_tag_1"),
        VIP_4(4, 6, "xy_vip_bg_4", "xy_vip_banner_4", "xy_vip_text_4", "xy_vip_gradient_4", "xy_vip_tag_4"),
        VIP_7(7, 9, "xy_vip_bg_7", "xy_vip_banner_7", "xy_vip_text_7", "xy_vip_gradient_7", "xy_vip_tag_7"),
        VIP_10(10, 12, "xy_vip_bg_10", "xy_vip_banner_10", "xy_vip_text_10", "xy_vip_gradient_10", "xy_vip_tag_10"),
        VIP_13(13, 15, "xy_vip_bg_13", "xy_vip_banner_13", "xy_vip_text_13", "xy_vip_gradient_13", "xy_vip_tag_13"),
        VIP_16(16, 16, "xy_vip_bg_16", "xy_vip_banner_16", "xy_vip_text_16", "xy_vip_gradient_16", "xy_vip_tag_16");

        private final int startLevel;
        private final int endLevel;
        private final String bgID;
        private final String bannerID;
        private final String textColorID;
        private final String gradientColorID;
        /**
         * Despite its name, this field receives the last constructor argument, which every
         * constant fills with an xy_vip_tag_* name, so getBgColorID returns the tag colour.
         */
        private final String bgColorID;

        VIP_INFO(int startLevel, int endLevel, String bgID, String bannerID, String textColorID,
                 String gradientColorID, String bgColorID) {
            this.startLevel = startLevel;
            this.endLevel = endLevel;
            this.bgID = bgID;
            this.bannerID = bannerID;
            this.textColorID = textColorID;
            this.gradientColorID = gradientColorID;
            this.bgColorID = bgColorID;
        }

        /**
         * Both bounds are inclusive, so each level from 0 to 16 belongs to exactly one constant.
         */
        public int getStartLevel() {
            return startLevel;
        }

        public int getEndLevel() {
            return endLevel;
        }

        public String getBgID() {
            return bgID;
        }

        public String getBannerID() {
            return bannerID;
        }

        public String getTextColorID() {
            return textColorID;
        }

        public String getGradientColorID() {
            return gradientColorID;
        }

        public String getBgColorID() {
            return bgColorID;
        }
    }
}

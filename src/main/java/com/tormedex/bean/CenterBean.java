package com.tormedex.bean;

import org.json.JSONObject;

/**
 * The activity centre: its entries, each a page of the server.
 */
public class CenterBean {

    /**
     * One entry: {"name", "summary", "image" (address of its picture), "href" (address of its page)}.
     */
    public static class CenterInfo {

        private String activityName;
        private String activitySummary;
        private String activityImage;
        private String activityHref;

        /**
         * A missing field reads as an empty string. The picture and page addresses are kept as
         * given, unchecked.
         */
        public static CenterInfo parse(JSONObject item) {
            CenterInfo info = new CenterInfo();
            info.activityName = item.optString("name");
            info.activitySummary = item.optString("summary");
            info.activityImage = item.optString("image");
            info.activityHref = item.optString("href");
            return info;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getActivitySummary() {
            return activitySummary;
        }

        public String getActivityImage() {
            return activityImage;
        }

        public String getActivityHref() {
            return activityHref;
        }
    }
}

package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Book answers of the server.
 */
public class BookInfoResBeanInfo {

    /**
     * A chapter of a book's chapter list.
     */
    public static class ChapterInfo {
        private String chapterId;
        private String chapterName;
        private String isCharge;

        public String getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getIsCharge() {
            return isCharge;
        }
    }

    /**
     * A book's chapter list (110).
     */
    public static class ChapterInfoResBeanInfo {
        private PublicBean publicBean;
        private final List<ChapterInfo> chapterInfoList = new ArrayList<ChapterInfo>();

        public static ChapterInfoResBeanInfo parse(JSONObject answer) {
            ChapterInfoResBeanInfo info = new ChapterInfoResBeanInfo();
            info.publicBean = PublicBean.parse(answer);
            JSONObject data = answer.optJSONObject("data");
            JSONArray chapters = data == null ? null : data.optJSONArray("chapters");
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                JSONObject item = chapters.optJSONObject(i);
                ChapterInfo chapter = new ChapterInfo();
                chapter.chapterId = item.optString("chapterId");
                chapter.chapterName = item.optString("chapterName");
                chapter.isCharge = item.optString("isCharge");
                info.chapterInfoList.add(chapter);
            }
            return info;
        }

        public PublicBean getPublicBean() {
            return publicBean;
        }

        public List<ChapterInfo> getChapterInfoList() {
            return chapterInfoList;
        }
    }
}

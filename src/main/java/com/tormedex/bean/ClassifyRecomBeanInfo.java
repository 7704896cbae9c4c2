/*
 * Turns a category-recommendation answer into a list of item beans, together with the answer's
 * status part from PublicBean.parse. parse walks data.items in order, copies six string fields of
 * each entry into a new ClassifyRecomItemBean and appends it, so items keeps the server's order. A
 * missing data object or items array leaves items empty rather than null.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's category recommendations (106): "data": {"items": [{"type" ("1" a category of
 * books, "2" a topic), "typeId", "typeName", "isHot", "bookNames", "showImg"}]}.
 */
public class ClassifyRecomBeanInfo {

    /**
     * A recommendation: a category or a topic.
     */
    public static class ClassifyRecomItemBean {
        /**
         * All six fields are filled only by parse through optString, so a key absent from the
         * entry reads as an empty string, not null.
         */
        private String type;
        private String typeId;
        private String typeName;
        private String isHot;
        private String bookNames;
        private String showImg;

        public String getType() {
            return type;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getIsHot() {
            return isHot;
        }

        public String getBookNames() {
            return bookNames;
        }

        public String getShowImg() {
            return showImg;
        }
    }

    public PublicBean publicBean;
    /**
     * Starts empty and is only appended to, so callers can iterate it without a null check even
     * for an answer with no data.
     */
    public List<ClassifyRecomItemBean> items = new ArrayList<ClassifyRecomItemBean>();

    public static ClassifyRecomBeanInfo parse(JSONObject answer) {
        ClassifyRecomBeanInfo info = new ClassifyRecomBeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        // Null when data is absent; the loop condition tests list for null, so no pass runs and
        // items stays empty.
        JSONArray list = data == null ? null : data.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            ClassifyRecomItemBean bean = new ClassifyRecomItemBean();
            bean.type = item.optString("type");
            bean.typeId = item.optString("typeId");
            bean.typeName = item.optString("typeName");
            bean.isHot = item.optString("isHot");
            bean.bookNames = item.optString("bookNames");
            bean.showImg = item.optString("showImg");
            info.items.add(bean);
        }
        return info;
    }
}

/*
 * Wraps answer 231: the status part always, and the shelf update data only when the answer has a
 * data object, so shelfBookUpdateBean stays null otherwise and callers must check it first.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * The shelf update answer (231).
 */
public class MakeUp231BeanInfo {

    public PublicBean publicBean;
    public ShelfBookUpdateBean shelfBookUpdateBean;

    public static MakeUp231BeanInfo parse(JSONObject answer) {
        MakeUp231BeanInfo info = new MakeUp231BeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            info.shelfBookUpdateBean = ShelfBookUpdateBean.parse(data);
        }
        return info;
    }
}

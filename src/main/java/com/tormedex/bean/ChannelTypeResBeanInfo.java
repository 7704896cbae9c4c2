/*
 * Parses the store's channel list into the common header and one Channel per entry, keeping the
 * server's order. A missing "data" object or "channels" array gives an empty list without
 * throwing. Missing id or name keys become empty strings.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's channels (105): "data": {"channels": [{"channelTypeId", "channelTypeName"}]}.
 */
public class ChannelTypeResBeanInfo {

    /**
     * A channel of the store's strip.
     */
    public static class Channel {
        private String channelTypeId;
        private String channelTypeName;

        public String getChannelTypeId() {
            return channelTypeId;
        }

        public String getChannelTypeName() {
            return channelTypeName;
        }
    }

    /**
     * Public and preset to an empty list, so callers can iterate it without a null check even on a
     * failed answer.
     */
    public PublicBean publicBean;
    public List<Channel> channels = new ArrayList<Channel>();

    public static ChannelTypeResBeanInfo parse(JSONObject answer) {
        ChannelTypeResBeanInfo info = new ChannelTypeResBeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("channels");
        for (int i = 0; list != null && i < list.length(); i++) {
            // optJSONObject is used here, so each entry is expected to be an object.
            JSONObject item = list.optJSONObject(i);
            Channel channel = new Channel();
            channel.channelTypeId = item.optString("channelTypeId");
            channel.channelTypeName = item.optString("channelTypeName");
            info.channels.add(channel);
        }
        // The status in publicBean is not checked here; callers decide whether the answer
        // succeeded.
        return info;
    }
}

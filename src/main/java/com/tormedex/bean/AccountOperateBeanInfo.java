package com.tormedex.bean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's social accounts, as call 243 lists them.
 */
public class AccountOperateBeanInfo {

    /**
     * Keeps the array's order. A missing "key" or "id" reads as an empty string, which is how an
     * unbound account shows.
     */
    public static List<AccountInfoBean> parse(JSONArray accounts) {
        List<AccountInfoBean> list = new ArrayList<AccountInfoBean>();
        for (int i = 0; i < accounts.length(); i++) {
            AccountInfoBean bean = new AccountInfoBean();
            bean.key = accounts.optJSONObject(i).optString("key");
            bean.id = accounts.optJSONObject(i).optString("id");
            list.add(bean);
        }
        return list;
    }

    /**
     * key: the kind ("wx", "qq", "wb"); id: the bound account, empty when not bound.
     */
    public static class AccountInfoBean {
        public String key;
        public String id;
    }
}

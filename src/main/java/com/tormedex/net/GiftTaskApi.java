package com.tormedex.net;

import android.content.Context;

import com.tormedex.activity.discover.DiscoverInfo;
import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.bean.CloudShelfReadingRecordBean;
import com.tormedex.bean.MakeUp231BeanInfo;
import com.tormedex.bean.PublicBean;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.bean.ChannelTypeResBeanInfo;
import com.tormedex.bean.ClassifyRecomBeanInfo;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.utils.BookDbHelper;
import com.tormedex.utils.SignUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.HttpClient;

/**
 * The app's server calls, one blocking method each. Every call posts its operation code and the
 * common fields plus its own as JSON through HttpClient.postJson, and parses the JSON answer.
 */
public class GiftTaskApi {

    private static GiftTaskApi instance;

    private final Context context;

    private GiftTaskApi(Context context) {
        this.context = context;
    }

    /**
     * One instance per application context; a call with a different application context replaces
     * it. Falls back to the given context when it has no application context.
     */
    public static synchronized GiftTaskApi getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GiftTaskApi(app);
        }
        return instance;
    }

    /**
     * Posts one call with the common fields and the call's own fields, and parses the answer as
     * JSON.
     */
    private JSONObject post(String call, Map<String, Object> fields) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>(CommonParams.getCommonParams(context, true));
        // The sign is computed before the call's fields are merged, so it covers only deviceId,
        // userId and time.
        params.put("sign", SignUtils.generateSign((String) params.get("sign")));
        // Merged last, so a call field with a common field's name overrides the common value.
        params.putAll(fields);
        return new JSONObject(HttpClient.getInstance().postJson(TaskUrls.getApiUrl(), call, params, false, call));
    }

    /**
     * 101: registers this device and returns its account (userId, presentScore).
     */
    public JSONObject registerAccount() throws Exception {
        return post("101", new HashMap<String, Object>());
    }

    /**
     * 231: the shelf's update check for the id string of ShelfPresenterImpl.sendBookIds; the
     * answer is also kept in the HTTP cache under "231".
     */
    public MakeUp231BeanInfo getMakeUp231Info(String bookIds) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("bookIds", bookIds);
        JSONObject answer = post("231", fields);
        // Cached before parsing, whatever the answer's status, unlike 165 and 232, which cache
        // only successes.
        BookDbHelper.putHttpCache(context, "231", answer.toString());
        return MakeUp231BeanInfo.parse(answer);
    }

    /**
     * 119: the shelf's notices, each {"id", "title", "content"}.
     */
    public JSONArray getShelfNotices() throws Exception {
        JSONObject data = post("119", new HashMap<String, Object>()).optJSONObject("data");
        // Gives an empty array when "data" is missing, but null when "data" has no "notices", so
        // callers must check for null.
        return data == null ? new JSONArray() : data.optJSONArray("notices");
    }

    /**
     * 110: a book's chapter list.
     */
    public BookInfoResBeanInfo.ChapterInfoResBeanInfo loadChapters(BookInfo book, String marketId, String unused1,
                                                                  String unused2, String currentCatelogId,
                                                                  String unused3) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        // bookId is sent as it stands, while a null marketId or chapterId goes out as "". The
        // three unused arguments are never sent.
        fields.put("bookId", book.bookid);
        fields.put("marketId", marketId == null ? "" : marketId);
        fields.put("chapterId", currentCatelogId == null ? "" : currentCatelogId);
        return BookInfoResBeanInfo.ChapterInfoResBeanInfo.parse(post("110", fields));
    }

    /**
     * 124: the books a new install starts with, each at its first chapter.
     */
    public List<BookInfo> getDefaultBooks() throws Exception {
        List<BookInfo> books = new ArrayList<BookInfo>();
        JSONObject data = post("124", new HashMap<String, Object>()).optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("books");
        // No list gives an empty result. An item without "bookId" throws from getString and fails
        // the whole call.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            BookInfo book = new BookInfo();
            book.bookid = item.getString("bookId");
            book.bookname = item.optString("bookName");
            book.author = item.optString("author");
            book.coverurl = item.optString("coverUrl");
            // A book whose answer leaves out marketStatus counts as 1.
            book.marketStatus = item.optInt("marketStatus", 1);
            book.marketId = item.optString("marketId");
            book.currentCatelogId = item.optString("chapterId");
            books.add(book);
        }
        return books;
    }

    /**
     * 232: the discover tab's entries; a successful answer is also kept in the HTTP cache under
     * "232".
     */
    public DiscoverInfo getDiscoverInfo() throws Exception {
        JSONObject answer = post("232", new HashMap<String, Object>());
        DiscoverInfo info = new DiscoverInfo().parseJSON(answer);
        // Only a successful answer replaces the cached copy, so a failed call leaves the last good
        // one in place.
        if (info.isSuccess()) {
            BookDbHelper.putHttpCache(context, "232", answer.toString());
        }
        return info;
    }

    /**
     * 206: the recharge ways, each with its money options, and the user's balance.
     */
    public com.tormedex.bean.RechargeListBeanInfo getRechargeList() throws Exception {
        return com.tormedex.bean.RechargeListBeanInfo.parse(post("206", new HashMap<String, Object>()));
    }

    /**
     * 207: places an order for the money option goodsId, paid by the way of type payChannel; the
     * answer as text.
     */
    public String makeRechargeOrder(String goodsId, String payChannel) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("goodsId", goodsId);
        fields.put("payChannel", payChannel);
        return post("207", fields).toString();
    }

    /**
     * 208: tells the server the pay results of an order; the answer as text.
     */
    public String notifyRechargeResult(String payType, int oneTime, ArrayList<HashMap<String, String>> results) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("payType", payType);
        // Sent as a number, not text.
        fields.put("oneTime", oneTime);
        fields.put("results", results);
        return post("208", fields).toString();
    }

    /**
     * 194: the user's recharge records.
     */
    public com.tormedex.bean.RechargeRecordBean getRechargeRecords() throws Exception {
        return com.tormedex.bean.RechargeRecordBean.parse(post("194", new HashMap<String, Object>()));
    }

    /**
     * 157: a book's page: its details, first chapters and comments.
     */
    public BookInfoResBeanInfo getBookInfo(String bookId, String unused, int isDefaultBook) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("bookId", bookId);
        fields.put("isDefaultBook", isDefaultBook);
        return BookInfoResBeanInfo.parse(post("157", fields));
    }

    /**
     * 165: the search page's hot words and edit-box hints; the answer is also kept in the HTTP
     * cache under "165".
     */
    public BookstoreSearchBeanInfo getSearchHot() throws Exception {
        JSONObject answer = post("165", new HashMap<String, Object>());
        BookstoreSearchBeanInfo info = new BookstoreSearchBeanInfo().parseJSON(answer);
        if (info.isSuccess()) {
            BookDbHelper.putHttpCache(context, "165", answer.toString());
        }
        return info;
    }

    /**
     * 168 with mode "keys": the key prompts for a typed text.
     */
    public AutoSearchLenovoBeanInfo getSearchKeys(String keyword) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("keyword", keyword);
        fields.put("mode", "keys");
        return AutoSearchLenovoBeanInfo.parse(post("168", fields));
    }

    /**
     * 168 with mode "books": the books for the searched words, or recommended books when none
     * matches.
     */
    public BookstoreSearchResultBeanInfo search(String keyword) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("keyword", keyword);
        fields.put("mode", "books");
        return BookstoreSearchResultBeanInfo.parse(post("168", fields));
    }

    /**
     * 213: a page (from 1) of the user's reading records on the server, newest first; a good first
     * page is also kept in the HTTP cache under "213" for the cloud shelf offline.
     */
    public CloudShelfReadingRecordBean getCloudShelfRecords(String page, String pageSize) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("page", page);
        fields.put("pageSize", pageSize);
        JSONObject answer = post("213", fields);
        CloudShelfReadingRecordBean records = new CloudShelfReadingRecordBean().parseJSON(answer);
        // Only page "1" with status "0" is cached, so the offline cloud shelf shows the first page
        // of the last good answer.
        if ("1".equals(page) && "0".equals(records.publicBean.getStatus())) {
            BookDbHelper.putHttpCache(context, "213", answer.toString());
        }
        return records;
    }

    /**
     * 214: changes the user's reading records on the server: op "1" records the book as read up
     * to chapterId (the newest record), op "2" removes the book's record.
     */
    public PublicBean operateCloudShelfBook(String op, String bookId, String chapterId) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("op", op);
        fields.put("bookId", bookId);
        // A null chapterId goes out as "", as op "2" needs no chapter.
        fields.put("chapterId", chapterId == null ? "" : chapterId);
        return PublicBean.parse(post("214", fields));
    }

    /**
     * 105: the store's channels.
     */
    public ChannelTypeResBeanInfo getChannelTypes() throws Exception {
        return ChannelTypeResBeanInfo.parse(post("105", new HashMap<String, Object>()));
    }

    /**
     * 106: a channel's category recommendations.
     */
    public ClassifyRecomBeanInfo getClassifyRecom(String channelTypeId) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("channelTypeId", channelTypeId);
        return ClassifyRecomBeanInfo.parse(post("106", fields));
    }

    /**
     * 107: a page of a category's books; pages count from 1.
     */
    public BookListByTypeResBeanInfo getBookListByType(String bookTypeId, String listType, int pageIndex, int pageSize)
            throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("bookTypeId", bookTypeId);
        fields.put("listType", listType);
        fields.put("pageIndex", pageIndex);
        fields.put("pageSize", pageSize);
        return BookListByTypeResBeanInfo.parse(post("107", fields));
    }

    /**
     * 108: a topic's books, and whether it is a block of books or a pay topic.
     */
    public SpecialPayBean getSpecialTopic(String id) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("id", id);
        return SpecialPayBean.parse(post("108", fields));
    }

    /**
     * 241: the user's info (userId, remainSum, priceUnit, login); 242 (oneKey): logs the user in
     * first and answers the same.
     */
    public JSONObject getUserInfo(boolean oneKey) throws Exception {
        // Both codes send only the common fields, so the code alone chooses whether the user is
        // logged in.
        return post(oneKey ? "242" : "241", new HashMap<String, Object>());
    }

    /**
     * 243: the social accounts of the user, each {"key", "id"} ("" when not bound).
     */
    public JSONArray getAccounts() throws Exception {
        JSONObject data = post("243", new HashMap<String, Object>()).optJSONObject("data");
        // A missing "data" or "accounts" both give an empty array, never null.
        return data == null || data.optJSONArray("accounts") == null ? new JSONArray() : data.optJSONArray("accounts");
    }

    /**
     * 221: the award of the day's task (taskId "1": the daily share): status "0" with the award
     * and the new balance, "16" when the task was already done today.
     */
    public com.tormedex.bean.DoTaskGiveGiftBeanInfo doTaskGiveGift(String taskId) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("taskId", taskId);
        return com.tormedex.bean.DoTaskGiveGiftBeanInfo.parse(post("221", fields));
    }

    /**
     * Any call with the common fields only; the answer as text (the interface test screen).
     */
    public String postCall(String call) throws Exception {
        // Builds and signs the fields the same way post does, but returns the raw answer text
        // without parsing it.
        HashMap<String, Object> params = new HashMap<String, Object>(CommonParams.getCommonParams(context, true));
        params.put("sign", SignUtils.generateSign((String) params.get("sign")));
        return HttpClient.getInstance().postJson(TaskUrls.getApiUrl(), call, params, false, call);
    }

    /**
     * 231 for the SDK's updateBookStatus: the update check, its chapters' addresses applied as the
     * shelf applies them, since the SDK's host may never show the shelf.
     */
    public MakeUp231BeanInfo getShelfBookUpdate(String bookIds) throws Exception {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("bookIds", bookIds);
        MakeUp231BeanInfo info = MakeUp231BeanInfo.parse(post("231", fields));
        // The base address is applied only on status "0" with update data present; otherwise the
        // previous one stays.
        if ("0".equals(info.publicBean.getStatus()) && info.shelfBookUpdateBean != null) {
            com.tormedex.service.CatelogService.setBaseUrl(context, info.shelfBookUpdateBean.baseUrl,
                    info.shelfBookUpdateBean.baseUrlLimit);
        }
        return info;
    }
}

/*
 * Stand-in for the app's own server, which can't be had: a small loopback HTTP server (JDK
 * com.sun.net.httpserver on 127.0.0.1, a free port) that answers each call the app makes from its
 * seed data (seed.json beside this file) and from what the app sent before. Test classpath only.
 *
 * Requests: POST {base}/api with the form fields "call" (the operation code) and "json" (an
 * object: the common fields deviceId, userId, channel, version, platform, time and sign =
 * md5(deviceId + userId + time), plus the call's own fields).
 * Answers: {"pub": {"status": "0" | error code, "msg": text}, "data": the call's data}.
 *   101 register: data {"userId", "presentScore"}
 *   110 chapter list (bookId, marketId, chapterId): data {"chapters": [{"chapterId", "chapterName",
 *       "isCharge"}, in reading order]}; an unknown bookId: status "3", "no such book", no data
 *   119 shelf notices: data {"notices": [{"id", "title", "content"}]}
 *   124 a new install's books: data {"books": [{"bookId", "bookName", "author", "coverUrl",
 *       "marketStatus", "marketId", "chapterId" (the first chapter)}, for each default book]}
 *   231 shelf update check (bookIds "bookId[-def][:lastChapterId],..."): data {"shelfBookStatus":
 *       [{"bookid", "newChapter" (0: there are chapters after lastChapterId, else 1), "marketStatus",
 *       "marketId", "turn"}, for each known bookId], "classifyUrl", "featuredUrl", "max_num",
 *       "baseUrl", "baseUrlLimit"}; an entry that is malformed or names no known book is skipped
 *   232 discover entries: data {"entries": [{"name", "summary", "image" (a picture's address),
 *       "href" (the address of the entry's page under /page/)}, in the seed's order]}
 *   206 recharge list: data {"ways": [{"type" (the pay SDK: 2 Alipay, 11 RDO, 16/18 WiFi key),
 *       "name", "typeTips", "icon", "moneys": [{"id", "name", "tipsBL", "tipsBR", "tipsTR"}]}],
 *       "remainSum" (the user's balance), "priceUnit"}
 *   207 order (goodsId: a money id, payChannel: its way's type): data {"orderNum" (new for each
 *       request), and for type 2 "orderInfo"; 11 "payUrl" ({base}/rdo/pay?orderNum=..),
 *       "needChangeNet", "resultInfo"; 16/18 "appId", "appName", "merchantNo", "merchantOrderNo",
 *       "goodsName", "orderAmount", "notifyUrl", "sign"}; an unknown goodsId: status "1"
 *   208 pay result notify (payType, oneTime, results: [{"orderNum", "result", "desc",
 *       "resultInfo"}]): records each result told for the user's orders; a told success ("1", or
 *       with oneTime 2 the SDK's own "0") marks the order paid and adds the money's amount and
 *       give to the user's balance. data {"result" ("1" the order is paid, else "2"), "priceUnit",
 *       "remainSum", "tips", "redPacket" (a paid money option's red packet, as JSON text)}
 *   194 recharge records: data {"records": [{"rechargeDes", "rechargeTime", "rechargeAcount",
 *       "amount", "endTime", "status" ("0" expired)}]}: the user's orders, newest first, then the
 *       seed's giftRecords
 *   157 a book's page (bookId, isDefaultBook): data {"book": {"bookId", "bookName", "author",
 *       "coverUrl", "status" (serial state text), "intro", "marketStatus", "marketId", "payWay",
 *       "payTips" (the seed book's, "" when it has none)}, "chapters":
 *       [the first 5 chapters, as in 110], "chapterCount" (all chapters), "comments": [{"person",
 *       "comment"}, newest first]}; status and intro and comments come from the seed's "details";
 *       an unknown bookId: status "3", "no such book", no data
 *   165 search page: data {"hotKeys": [{"key"}, at most 10: the seed's "hotWords" and the words
 *       searched (168 mode "books") since the last reset, most searched first, ties in seed order
 *       then in order of first search], "editKeys": [{"key"}, for each of the seed's "searchHints"]}
 *   168 search (keyword, mode): mode "keys": data {"keys": [{"key"}: the names, then the authors,
 *       of the books holding the trimmed keyword, each once; none for an empty one]}; mode "books":
 *       data {"type": "0", "books": [the books whose name or author holds each blank-separated
 *       word]}, or when none matches {"type": "1", "books": [the default books, recommended]};
 *       a book is {"bookId", "bookName", "author", "coverWap", "introduction" (the seed's details
 *       intro or ""), "status" ("4" free for a limited time: marketStatus 3 or 5; "1" finished:
 *       details status 完本; else "2" ongoing)}
 *   105 the store's channels: data {"channels": [{"channelTypeId", "channelTypeName"}, in the seed's
 *       order]} (seed "store"."channels")
 *   106 a channel's recommendations (channelTypeId): data {"items": [{"type" ("1" a category, "2" a
 *       topic), "typeId", "typeName", "isHot" ("1" or "0"), "bookNames" (the names of its first 3
 *       books, joined by "、"), "showImg" (its first book's cover)}]}; an unknown channel: status "3"
 *   107 a page of a category's books (bookTypeId, listType, pageIndex from 1, pageSize): data
 *       {"books": [store books], "hasMore" (1 when books follow the page, else 0)}; the books are
 *       the seed's "store"."categories"[bookTypeId]; an unknown category: status "3"; a page or
 *       size below 1: status "1"
 *   108 a topic's books (id): data {"kind": "block" | "pay", "books": [store books]} from the seed's
 *       "store"."topics"[id]; an unknown topic: status "3"
 *   A store book is {"bookId", "bookName", "author", "coverWap" (its cover), "introduction" (the
 *       intro of the seed's "details", else "")}.
 *   213 the user's reading records, a page at a time (page from 1, pageSize): data {"list":
 *       [{"bookId", "bookName", "author", "coverUrl", "chapterId", "chapterName" (the last chapter
 *       read)}, newest first], "hasMore" (1 while later pages follow, else 0)}
 *   214 change a reading record of the user (op, bookId, chapterId): op "1" records the book as read
 *       up to chapterId and makes it the newest (the reader's auto-bookmark upload), op "2" removes
 *       the book's record; data {}; an unknown book or chapter (op "1"): status "3"; another op:
 *       status "4"
 *   241 the user's info: data {"userId", "remainSum" (the balance), "priceUnit", "login" ("1" after
 *       a one-key login, else "0")}; an unregistered userId: status "3"
 *   242 one-key login: logs the user in; answers as 241
 *   243 the user's social accounts: data {"accounts": [{"key" (the seed's "accountKeys": "wx",
 *       "qq", "wb"), "id" (the bound account, "" when not bound: see bindAccount)}]}; an
 *       unregistered userId: status "3"
 *   221 a task's award (taskId; "1" the daily share): the first time a day per user, data
 *       {"amount" (the seed's "taskAwards"), "priceUnit", "remainSum" (the balance with it added),
 *       "tips"}; again the same day: status "16", no data; an unknown taskId: status "1"
 * Other paths: {base}/rdo/pay?orderNum=.. is an order's RDO pay page (html): it can't bill, so its
 * link "back" ends on rdopay://result?err_code=3&errdes=.. (unpaid; err_code 0 after a test's
 * answerRdoPaid(true)); POST {base}/ipaynow (form text) is the WeChat-pay plugin's server,
 * answering every trade unpaid: "funcode=..&mhtOrderNo=..&responseCode=A002&responseMsg=unpaid&transStatus=A004";
 * {base}/book/{bookId}/{chapterId} is the chapter's text (text/plain, utf-8),
 * {base}/cover/{bookId}.png a small solid-colour PNG; 404 with no body for anything unknown.
 * {base}/page/{name}.html: the seed's page {"title", "text"} as a small HTML document (text/html,
 * utf-8) with Last-Modified (when it last changed) and ETag (a hash of the document); 304 with no
 * body when If-None-Match names the ETag, or, without If-None-Match, when If-Modified-Since is not
 * before Last-Modified. Each page request is kept as received("page"): {"path", "ifNoneMatch",
 * "ifModifiedSince", "status"}.
 */
package com.tormedex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StandInServer {

    /** One entry of call 231's bookIds: bookId, optional "-def", optional ":lastChapterId". */
    private static final Pattern SHELF_ENTRY = Pattern.compile("([0-9A-Za-z_]+)(-def)?(?::([0-9A-Za-z_]+))?");
    private static final Pattern BOOK_PATH = Pattern.compile("/book/([^/]+)/([^/]+)/?");
    private static final Pattern COVER_PATH = Pattern.compile("/cover/([^/]+)\\.png");

    private static StandInServer shared;

    private final HttpServer http;
    private JSONObject seed;
    private final List<JSONObject> received = new ArrayList<JSONObject>();
    private final Map<String, String> users = new HashMap<String, String>();
    /** Each page's Last-Modified, in whole seconds since the epoch. */
    private final Map<String, Long> pageModified = new HashMap<String, Long>();
    private final Map<String, CountDownLatch> holds = new HashMap<String, CountDownLatch>();
    private final RechargeStandIn recharge = new RechargeStandIn(this);
    private final AccountStandIn accounts = new AccountStandIn(recharge);
    /** Per userId, the books read as {bookId, chapterId}, newest first. */
    private final Map<String, List<String[]>> readingRecords = new HashMap<String, List<String[]>>();

    /** The one server of this JVM, started on first use. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer();
        }
        return shared;
    }

    private StandInServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = readAll(exchange.getRequestBody());
                CountDownLatch hold;
                synchronized (StandInServer.this) {
                    hold = holds.get(parseForm(body).get("call"));
                }
                try {
                    if (hold != null) {
                        hold.await();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                reply(exchange, "application/json", answer(body).toString());
            }
        });
        http.createContext("/book", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readAll(exchange.getRequestBody());
                Matcher m = BOOK_PATH.matcher(exchange.getRequestURI().getPath());
                String text = m.matches() ? chapterText(m.group(1), m.group(2)) : null;
                if (text == null) {
                    notFound(exchange);
                } else {
                    reply(exchange, "text/plain", text);
                }
            }
        });
        http.createContext("/cover", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readAll(exchange.getRequestBody());
                Matcher m = COVER_PATH.matcher(exchange.getRequestURI().getPath());
                if (m.matches() && hasBook(m.group(1))) {
                    send(exchange, 200, "image/png", coverPng(m.group(1)));
                } else {
                    notFound(exchange);
                }
            }
        });
        http.createContext("/page", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readAll(exchange.getRequestBody());
                page(exchange);
            }
        });
        http.createContext("/rdo/pay", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readAll(exchange.getRequestBody());
                String query = exchange.getRequestURI().getQuery();
                String page;
                try {
                    page = recharge.rdoPage(query == null ? null : parseForm(query).get("orderNum"));
                } catch (Exception e) {
                    page = null;
                }
                if (page == null) {
                    notFound(exchange);
                } else {
                    reply(exchange, "text/html", page);
                }
            }
        });
        http.createContext("/ipaynow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "text/plain", RechargeStandIn.ipaynow(parseForm(readAll(exchange.getRequestBody()))));
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Forgets what the app sent and reloads the seed data (dropping chapters added by addChapter). */
    public synchronized void reset() throws IOException {
        try {
            seed = new JSONObject(readAll(StandInServer.class.getResourceAsStream("seed.json")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        received.clear();
        recharge.reset(seed);
        accounts.reset(seed);
        users.clear();
        pageModified.clear();
        holds.clear();
        readingRecords.clear();
    }

    /** Holds the answers to this call until the latch opens (null: answer at once again). */
    public synchronized void hold(String call, CountDownLatch latch) {
        holds.put(call, latch);
    }

    /** Sets a page's text (null removes the page), as if its editor had just changed it. */
    public synchronized void editPage(String path, String text) throws JSONException {
        JSONObject page = seed.getJSONObject("pages").optJSONObject(path);
        if (text == null) {
            seed.getJSONObject("pages").remove(path);
        } else {
            page.put("text", text);
        }
        long now = System.currentTimeMillis() / 1000;
        pageModified.put(path, Math.max(now, modified(path) + 1));
    }

    /** Appends a chapter to a seed book, in memory only, as if the author had just published it. */
    public synchronized void addChapter(String bookId, String chapterId, String chapterName, String text) {
        JSONObject book = book(bookId);
        if (book == null) {
            throw new IllegalArgumentException("no such book " + bookId);
        }
        try {
            JSONArray chapters = book.optJSONArray("chapters");
            if (chapters == null) {
                chapters = new JSONArray();
                book.put("chapters", chapters);
            }
            chapters.put(new JSONObject().put("chapterId", chapterId).put("chapterName", chapterName)
                    .put("isCharge", "1").put("text", text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests only: the RDO pay page answers paid (err_code 0) until the next reset. */
    public void answerRdoPaid(boolean paid) {
        recharge.answerRdoPaid(paid);
    }

    /** For tests: the user has bound the social account key ("wx", "qq", "wb") as id elsewhere. */
    public void bindAccount(String userId, String key, String id) {
        accounts.bind(userId, key, id);
    }

    /** The orders made so far, oldest first: orderNum, userId, type, money, paid, told (the last notify). */
    public List<JSONObject> rechargeOrders() {
        return recharge.orders();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The json field of every request with this call code, oldest first; each also holds "call". */
    public synchronized List<JSONObject> received(String call) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject request : received) {
            if (call.equals(request.optString("call"))) {
                out.add(request);
            }
        }
        return out;
    }

    private synchronized JSONObject answer(String body) throws IOException {
        Map<String, String> form = parseForm(body);
        try {
            JSONObject request = new JSONObject(form.containsKey("json") ? form.get("json") : "{}");
            request.put("call", form.get("call"));
            received.add(request);
            if (!md5(request.optString("deviceId") + request.optString("userId") + request.optString("time"))
                    .equals(request.optString("sign"))) {
                return result("2", "bad sign", null);
            }
            String call = String.valueOf(form.get("call"));
            if ("101".equals(call)) {
                return register(request);
            }
            if ("110".equals(call)) {
                return chapterList(request);
            }
            if ("119".equals(call)) {
                return result("0", "", new JSONObject().put("notices", seed.optJSONArray("notices") == null
                        ? new JSONArray() : seed.getJSONArray("notices")));
            }
            if ("124".equals(call)) {
                return defaultBooks();
            }
            if ("231".equals(call)) {
                return shelfUpdate(request);
            }
            if ("232".equals(call)) {
                return discover();
            }
            JSONObject accountAnswer = accounts.answer(call, request, users.containsKey(request.optString("userId")));
            if (accountAnswer != null) {
                return accountAnswer;
            }
            JSONObject rechargeAnswer = recharge.answer(call, request);
            if (rechargeAnswer != null) {
                return rechargeAnswer;
            }
            if ("165".equals(call)) {
                return searchPage();
            }
            if ("168".equals(call)) {
                return "keys".equals(request.optString("mode")) ? searchKeys(request) : searchBooks(request);
            }
            if ("157".equals(call)) {
                return bookPage(request);
            }
            if ("213".equals(call)) {
                return readingRecordPage(request);
            }
            if ("214".equals(call)) {
                return changeReadingRecord(request);
            }
            if ("105".equals(call)) {
                return channels();
            }
            if ("106".equals(call)) {
                return classifyRecom(request);
            }
            if ("107".equals(call)) {
                return categoryPage(request);
            }
            if ("108".equals(call)) {
                return topic(request);
            }
            return result("1", "unknown call " + call, null);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String userId = "u" + (1001 + users.size());
        users.put(userId, request.optString("deviceId"));
        return result("0", "", new JSONObject().put("userId", userId)
                .put("presentScore", seed.getString("newUserPresentScore")));
    }

    private JSONObject chapterList(JSONObject request) throws JSONException {
        JSONObject book = book(request.optString("bookId"));
        if (book == null) {
            return result("3", "no such book", null);
        }
        JSONArray chapters = new JSONArray();
        for (JSONObject chapter : chapters(book)) {
            chapters.put(new JSONObject().put("chapterId", chapter.getString("chapterId"))
                    .put("chapterName", chapter.getString("chapterName"))
                    .put("isCharge", chapter.getString("isCharge")));
        }
        return result("0", "", new JSONObject().put("chapters", chapters));
    }

    private JSONObject bookPage(JSONObject request) throws JSONException {
        String bookId = request.optString("bookId");
        JSONObject book = book(bookId);
        if (book == null) {
            return result("3", "no such book", null);
        }
        JSONObject details = details(bookId);
        JSONArray chapters = chapterList(request).getJSONObject("data").getJSONArray("chapters");
        JSONArray first = new JSONArray();
        for (int i = 0; i < chapters.length() && i < 5; i++) {
            first.put(chapters.get(i));
        }
        return result("0", "", new JSONObject().put("book", new JSONObject().put("bookId", bookId)
                        .put("bookName", book.getString("bookName"))
                        .put("author", book.getString("author"))
                        .put("coverUrl", url() + "/cover/" + bookId + ".png")
                        .put("status", details == null ? "" : details.optString("status"))
                        .put("intro", details == null ? "" : details.optString("intro"))
                        .put("marketStatus", book.getInt("marketStatus"))
                        .put("marketId", book.getString("marketId"))
                        .put("payWay", book.optString("payWay"))
                        .put("payTips", book.optString("payTips")))
                .put("chapters", first)
                .put("chapterCount", chapters.length())
                .put("comments", details == null || details.optJSONArray("comments") == null
                        ? new JSONArray() : details.getJSONArray("comments")));
    }

    private JSONObject searchPage() throws JSONException {
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        List<String> words = new ArrayList<String>();
        JSONArray seedWords = seed.optJSONArray("hotWords");
        for (int i = 0; seedWords != null && i < seedWords.length(); i++) {
            words.add(seedWords.getString(i));
        }
        for (JSONObject request : received("168")) {
            String word = request.optString("keyword").trim();
            if ("books".equals(request.optString("mode")) && !word.isEmpty()) {
                counts.put(word, counts.containsKey(word) ? counts.get(word) + 1 : 1);
                if (!words.contains(word)) {
                    words.add(word);
                }
            }
        }
        Collections.sort(words, new Comparator<String>() { // stable: ties keep their order
            @Override
            public int compare(String a, String b) {
                return (counts.containsKey(b) ? counts.get(b) : 0) - (counts.containsKey(a) ? counts.get(a) : 0);
            }
        });
        JSONArray hotKeys = new JSONArray();
        for (int i = 0; i < words.size() && i < 10; i++) {
            hotKeys.put(new JSONObject().put("key", words.get(i)));
        }
        JSONArray editKeys = new JSONArray();
        JSONArray hints = seed.optJSONArray("searchHints");
        for (int i = 0; hints != null && i < hints.length(); i++) {
            editKeys.put(new JSONObject().put("key", hints.getString(i)));
        }
        return result("0", "", new JSONObject().put("hotKeys", hotKeys).put("editKeys", editKeys));
    }

    private JSONObject searchKeys(JSONObject request) throws JSONException {
        String text = request.optString("keyword").trim();
        List<String> keys = new ArrayList<String>();
        for (String field : new String[] {"bookName", "author"}) {
            for (JSONObject book : books()) {
                String value = book.getString(field);
                if (!text.isEmpty() && value.contains(text) && !keys.contains(value)) {
                    keys.add(value);
                }
            }
        }
        JSONArray array = new JSONArray();
        for (String key : keys) {
            array.put(new JSONObject().put("key", key));
        }
        return result("0", "", new JSONObject().put("keys", array));
    }

    private JSONObject searchBooks(JSONObject request) throws JSONException {
        String keyword = request.optString("keyword").trim();
        String[] words = keyword.isEmpty() ? new String[0] : keyword.split("\\s+");
        JSONArray found = new JSONArray();
        JSONArray recommended = new JSONArray();
        for (JSONObject book : books()) {
            boolean match = words.length > 0;
            for (String word : words) {
                match &= book.getString("bookName").contains(word) || book.getString("author").contains(word);
            }
            if (match) {
                found.put(searchBook(book));
            } else if (book.optBoolean("default")) {
                recommended.put(searchBook(book));
            }
        }
        return result("0", "", new JSONObject().put("type", found.length() > 0 ? "0" : "1")
                .put("books", found.length() > 0 ? found : recommended));
    }

    private JSONObject searchBook(JSONObject book) throws JSONException {
        String bookId = book.getString("bookId");
        JSONObject details = details(bookId);
        int market = book.getInt("marketStatus");
        String status = market == 3 || market == 5 ? "4"
                : details != null && "完本".equals(details.optString("status")) ? "1" : "2";
        return storeBook(bookId).put("status", status);
    }

    private List<String[]> readingRecords(JSONObject request) {
        String userId = request.optString("userId");
        if (!readingRecords.containsKey(userId)) {
            readingRecords.put(userId, new ArrayList<String[]>());
        }
        return readingRecords.get(userId);
    }

    private JSONObject readingRecordPage(JSONObject request) throws JSONException {
        List<String[]> records = readingRecords(request);
        int size = Math.max(1, request.optInt("pageSize", 20));
        int from = (Math.max(1, request.optInt("page", 1)) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < records.size() && i < from + size; i++) {
            JSONObject book = book(records.get(i)[0]);
            String chapterName = "";
            for (JSONObject chapter : chapters(book)) {
                if (chapter.optString("chapterId").equals(records.get(i)[1])) {
                    chapterName = chapter.optString("chapterName");
                }
            }
            list.put(new JSONObject().put("bookId", records.get(i)[0]).put("bookName", book.getString("bookName"))
                    .put("author", book.getString("author")).put("coverUrl", url() + "/cover/" + records.get(i)[0] + ".png")
                    .put("chapterId", records.get(i)[1]).put("chapterName", chapterName));
        }
        return result("0", "", new JSONObject().put("list", list).put("hasMore", from + size < records.size() ? 1 : 0));
    }

    private JSONObject changeReadingRecord(JSONObject request) throws JSONException {
        String op = request.optString("op");
        String bookId = request.optString("bookId");
        if (!"1".equals(op) && !"2".equals(op)) {
            return result("4", "unknown op", null);
        }
        JSONObject book = book(bookId);
        if ("1".equals(op) && (book == null || chapterText(bookId, request.optString("chapterId")) == null)) {
            return result("3", "no such book or chapter", null);
        }
        List<String[]> records = readingRecords(request);
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i)[0].equals(bookId)) {
                records.remove(i);
            }
        }
        if ("1".equals(op)) {
            records.add(0, new String[] {bookId, request.optString("chapterId")});
        }
        return result("0", "", new JSONObject());
    }

    private JSONObject defaultBooks() throws JSONException {
        JSONArray books = new JSONArray();
        for (JSONObject book : books()) {
            if (book.optBoolean("default")) {
                List<JSONObject> chapters = chapters(book);
                String bookId = book.getString("bookId");
                books.put(new JSONObject().put("bookId", bookId)
                        .put("bookName", book.getString("bookName"))
                        .put("author", book.getString("author"))
                        .put("coverUrl", url() + "/cover/" + bookId + ".png")
                        .put("marketStatus", book.getInt("marketStatus"))
                        .put("marketId", book.getString("marketId"))
                        .put("chapterId", chapters.isEmpty() ? "" : chapters.get(0).getString("chapterId")));
            }
        }
        return result("0", "", new JSONObject().put("books", books));
    }

    private JSONObject shelfUpdate(JSONObject request) throws JSONException {
        JSONArray status = new JSONArray();
        Set<String> seen = new HashSet<String>();
        for (String[] entry : shelfEntries(request.optString("bookIds"))) {
            JSONObject book = book(entry[0]);
            if (book == null || !seen.add(entry[0])) {
                continue;
            }
            status.put(new JSONObject().put("bookid", entry[0])
                    .put("newChapter", entry[1] != null && hasChapterAfter(book, entry[1]) ? 0 : 1)
                    .put("marketStatus", book.getInt("marketStatus"))
                    .put("marketId", book.getString("marketId"))
                    .put("turn", book.optString("turn")));
        }
        return result("0", "", new JSONObject().put("shelfBookStatus", status)
                .put("classifyUrl", url() + "/page/classify.html")
                .put("featuredUrl", url() + "/page/featured.html")
                .put("max_num", seed.getString("maxNum"))
                .put("baseUrl", url() + "/book")
                .put("baseUrlLimit", url() + "/book"));
    }

    private JSONObject discover() throws JSONException {
        JSONArray entries = new JSONArray();
        JSONArray seeded = seed.getJSONArray("discover");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject entry = seeded.getJSONObject(i);
            entries.put(new JSONObject().put("name", entry.getString("name"))
                    .put("summary", entry.getString("summary"))
                    .put("image", url() + entry.getString("image"))
                    .put("href", url() + entry.getString("page")));
        }
        return result("0", "", new JSONObject().put("entries", entries));
    }

    private JSONObject channels() throws JSONException {
        JSONArray channels = new JSONArray();
        JSONArray seeded = seed.getJSONObject("store").getJSONArray("channels");
        for (int i = 0; i < seeded.length(); i++) {
            channels.put(new JSONObject().put("channelTypeId", seeded.getJSONObject(i).getString("id"))
                    .put("channelTypeName", seeded.getJSONObject(i).getString("name")));
        }
        return result("0", "", new JSONObject().put("channels", channels));
    }

    private JSONObject classifyRecom(JSONObject request) throws JSONException {
        JSONObject store = seed.getJSONObject("store");
        JSONArray channels = store.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (!channel.getString("id").equals(request.optString("channelTypeId"))) {
                continue;
            }
            JSONArray items = new JSONArray();
            JSONArray seeded = channel.getJSONArray("items");
            for (int j = 0; j < seeded.length(); j++) {
                JSONObject item = seeded.getJSONObject(j);
                JSONArray bookIds = "1".equals(item.getString("type"))
                        ? store.getJSONObject("categories").getJSONArray(item.getString("typeId"))
                        : store.getJSONObject("topics").getJSONObject(item.getString("typeId")).getJSONArray("books");
                StringBuilder names = new StringBuilder();
                for (int k = 0; k < bookIds.length() && k < 3; k++) {
                    names.append(k > 0 ? "、" : "").append(book(bookIds.getString(k)).getString("bookName"));
                }
                items.put(new JSONObject().put("type", item.getString("type")).put("typeId", item.getString("typeId"))
                        .put("typeName", item.getString("typeName")).put("isHot", item.optString("isHot", "0"))
                        .put("bookNames", names.toString())
                        .put("showImg", url() + "/cover/" + bookIds.getString(0) + ".png"));
            }
            return result("0", "", new JSONObject().put("items", items));
        }
        return result("3", "no such channel", null);
    }

    private JSONObject categoryPage(JSONObject request) throws JSONException {
        JSONArray bookIds = seed.getJSONObject("store").getJSONObject("categories").optJSONArray(request.optString("bookTypeId"));
        if (bookIds == null) {
            return result("3", "no such category", null);
        }
        int page = request.optInt("pageIndex");
        int size = request.optInt("pageSize");
        if (page < 1 || size < 1) {
            return result("1", "bad page", null);
        }
        JSONArray books = new JSONArray();
        long end = Math.min((long) page * size, bookIds.length());
        for (long i = (long) (page - 1) * size; i < end; i++) {
            books.put(storeBook(bookIds.getString((int) i)));
        }
        return result("0", "", new JSONObject().put("books", books).put("hasMore", end < bookIds.length() ? 1 : 0));
    }

    private JSONObject topic(JSONObject request) throws JSONException {
        JSONObject topic = seed.getJSONObject("store").getJSONObject("topics").optJSONObject(request.optString("id"));
        if (topic == null) {
            return result("3", "no such topic", null);
        }
        JSONArray books = new JSONArray();
        for (int i = 0; i < topic.getJSONArray("books").length(); i++) {
            books.put(storeBook(topic.getJSONArray("books").getString(i)));
        }
        return result("0", "", new JSONObject().put("kind", topic.getString("kind")).put("books", books));
    }

    /** The seed's "details" of the book (status, intro, comments); null when it has none. */
    private JSONObject details(String bookId) {
        JSONObject all = seed.optJSONObject("details");
        return all == null ? null : all.optJSONObject(bookId);
    }

    private JSONObject storeBook(String bookId) throws JSONException {
        JSONObject book = book(bookId);
        JSONObject details = details(bookId);
        return new JSONObject().put("bookId", bookId).put("bookName", book.getString("bookName"))
                .put("author", book.getString("author")).put("coverWap", url() + "/cover/" + bookId + ".png")
                .put("introduction", details == null ? "" : details.optString("intro"));
    }

    private synchronized long modified(String path) {
        Long at = pageModified.get(path);
        if (at == null) {
            at = System.currentTimeMillis() / 1000;
            pageModified.put(path, at);
        }
        return at;
    }

    private synchronized void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        JSONObject page = seed.optJSONObject("pages").optJSONObject(path);
        int status = 404;
        try {
            if (page == null) {
                notFound(exchange);
                return;
            }
            byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.optString("title")
                    + "</title></head><body><h1>" + page.optString("title") + "</h1><p>" + page.optString("text")
                    + "</p></body></html>").getBytes("UTF-8");
            String eTag = "\"" + md5(new String(html, "UTF-8")) + "\"";
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            long modified = modified(path);
            boolean unchanged;
            if (ifNoneMatch != null) {
                unchanged = ifNoneMatch.equals(eTag);
            } else {
                unchanged = ifModifiedSince != null && http.parse(ifModifiedSince).getTime() / 1000 >= modified;
            }
            exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(modified * 1000)));
            exchange.getResponseHeaders().set("ETag", eTag);
            if (unchanged) {
                status = 304;
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
            } else {
                status = 200;
                send(exchange, 200, "text/html; charset=utf-8", html);
            }
        } catch (ParseException e) {
            status = 400;
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        } finally {
            try {
                received.add(new JSONObject().put("call", "page").put("path", path)
                        .put("ifNoneMatch", ifNoneMatch).put("ifModifiedSince", ifModifiedSince).put("status", status));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /** {bookId, lastChapterId or null} for each well-formed entry of bookIds. */
    private static List<String[]> shelfEntries(String bookIds) {
        List<String[]> entries = new ArrayList<String[]>();
        String list = bookIds.endsWith(",") ? bookIds.substring(0, bookIds.length() - 1) : bookIds;
        if (list.isEmpty()) {
            return entries;
        }
        for (String part : list.split(",", -1)) {
            Matcher m = SHELF_ENTRY.matcher(part);
            if (m.matches()) {
                entries.add(new String[] {m.group(1), m.group(3)});
            }
        }
        return entries;
    }

    private static boolean hasChapterAfter(JSONObject book, String chapterId) {
        List<JSONObject> chapters = chapters(book);
        for (int i = 0; i < chapters.size(); i++) {
            if (chapterId.equals(chapters.get(i).optString("chapterId"))) {
                return i < chapters.size() - 1;
            }
        }
        return false;
    }

    private synchronized String chapterText(String bookId, String chapterId) {
        JSONObject book = book(bookId);
        if (book != null) {
            for (JSONObject chapter : chapters(book)) {
                if (chapterId.equals(chapter.optString("chapterId"))) {
                    return chapter.optString("text");
                }
            }
        }
        return null;
    }

    private synchronized boolean hasBook(String bookId) {
        return book(bookId) != null;
    }

    private List<JSONObject> books() {
        List<JSONObject> books = new ArrayList<JSONObject>();
        JSONArray array = seed.optJSONArray("books");
        for (int i = 0; array != null && i < array.length(); i++) {
            books.add(array.optJSONObject(i));
        }
        return books;
    }

    private JSONObject book(String bookId) {
        for (JSONObject book : books()) {
            if (bookId.equals(book.optString("bookId"))) {
                return book;
            }
        }
        return null;
    }

    private static List<JSONObject> chapters(JSONObject book) {
        List<JSONObject> chapters = new ArrayList<JSONObject>();
        JSONArray array = book.optJSONArray("chapters");
        for (int i = 0; array != null && i < array.length(); i++) {
            chapters.add(array.optJSONObject(i));
        }
        return chapters;
    }

    /** A 60x80 PNG of one colour, taken from the book id: 8-bit RGB, no filter, one IDAT chunk. */
    static byte[] coverPng(String bookId) {
        int rgb = Integer.parseInt(md5(bookId).substring(0, 6), 16);
        int width = 60;
        int height = 80;
        byte[] raw = new byte[height * (1 + 3 * width)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(8).putInt(data.length).put(typeBytes).array(), 0, 8);
        png.write(data, 0, data.length);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    static JSONObject result(String status, String msg, Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("pub", new JSONObject().put("status", status).put("msg", msg));
        return data == null ? answer : answer.put("data", data);
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, 200, type + "; charset=utf-8", body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}

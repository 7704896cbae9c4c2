/*
 * Drives SearchActivity in Robolectric against the shared StandInServer and checks what the screen
 * shows, what it sends and what it logs. open() destroys any earlier screen, builds a fresh one,
 * and waits until either the first hot word or the no-net view appears. type() and search() put
 * text in the search box and wait for the prompt dialog to close or for the result list. Helpers
 * then read back the visible texts, the hint, the word rows and the "stat" log lines.
 * AppContext.searchShowIndex and the stored preferences carry over between opens, so several tests
 * open the screen more than once on purpose.
 */
package com.tormedex.activity.search;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AppContext;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.net.TaskUrls;
import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Screens;
import com.tormedex.testutil.Wait;
import com.tormedex.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen's jobs with the server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SearchActivity> controller;
    private SearchActivity screen;

    @Before
    public void defaultBooks() throws Exception {
        // The hint shown depends on this static index, and each open advances it, so it is reset
        // to make the expected hints below hold in every test.
        AppContext.searchShowIndex = 0;
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        // The shelf prompt in typingPromptsShelfBooksAndServerKeys expects book 11001 on the
        // shelf, so setup waits until the app has recorded that its default books were added.
        Wait.until("the default books", () -> prefs.getBoolean("default_books_added", false));
    }

    @After
    public void close() {
        // Null when a test never opened the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() throws Exception {
        // Destroying the previous screen runs its teardown, which is where the search history gets
        // saved (see historyIsSavedOnCloseAndCleared), so a reopen sees the earlier searches.
        close();
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        screen = controller.get();
        // Either outcome ends the wait, so the same helper serves the online tests and the
        // no-network test.
        Wait.until("the hot words", () -> texts().contains("TextView#textView_fuzzy_query_name: 星河夜邮")
                || shown(R.id.tv_search_no_net));
    }

    private List<String> texts() {
        // Entries have the form "TextView#<view id name>: <text>", which is the form the
        // assertions match against.
        return Screens.visibleTexts(screen.getWindow().getDecorView());
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String hint() {
        return String.valueOf(((EditText) screen.findViewById(R.id.et_search)).getHint());
    }

    /**
     * Reads the fuzzy-query name of each child of the given layout in order, for both the hot-word
     * list and the history list.
     */
    private List<String> words(int layout) {
        List<String> words = new ArrayList<String>();
        ViewGroup group = (ViewGroup) screen.findViewById(layout);
        for (int i = 0; i < group.getChildCount(); i++) {
            words.add(((TextView) group.getChildAt(i).findViewById(R.id.textView_fuzzy_query_name)).getText().toString());
        }
        return words;
    }

    /** Types the text and waits for its prompt task (which shows a progress dialog) to end. */
    private void type(String text) throws Exception {
        ((EditText) screen.findViewById(R.id.et_search)).setText(text);
        // The latest dialog is read without a null check, so this relies on the prompt task having
        // shown its dialog at least once.
        Wait.until("the prompt task", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the words and searches; returns the rows' name, author and badge. */
    private List<String> search(String words) throws Exception {
        ((EditText) screen.findViewById(R.id.et_search)).setText(words);
        screen.findViewById(R.id.tv_search_go).performClick();
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.rv_search_result);
        // The results count as ready only when the loading bar is no longer visible and the result
        // block is visible.
        Wait.until("the results", () -> !shown(R.id.pb_search_loading) && shown(R.id.ll_search_result));
        Wait.until("layout", () -> true);
        List<String> rows = new ArrayList<String>();
        // Only rows the list has created as children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // One string per row, for example "雾港守灯人/闻溪石/连载".
            rows.add(text(row, R.id.textview_book_name) + "/" + text(row, R.id.textview_book_author) + "/"
                    + text(row, R.id.button_show_book_status));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * True when any "stat" log message starts with the event and contains every extra; with no
     * extras, a prefix match alone is enough.
     */
    private boolean statLogged(String event, String... extras) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("stat")) {
            boolean all = item.msg.startsWith(event);
            for (String extra : extras) {
                // Once any extra is missing, the result stays false for that message.
                all &= item.msg.contains(extra);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openShowsHotWordsHistoryAndTheNextHint() throws Exception {
        // The history is stored as a JSON array string and must be written before open() so that
        // the screen reads it on start.
        PreferenceUtil.getInstance(app).putString("search_history", "[\"猫\",\"雾港\"]");
        open();
        assertEquals("[星河夜邮, 雾港守灯人, 白砚秋, 青石巷猫事]", words(R.id.ll_search_hot).toString());
        assertEquals("[猫, 雾港]", words(R.id.ll_search_history).toString());
        assertEquals("星河夜邮", hint());
        // The second open shows the next hint because the first open advanced searchShowIndex from
        // 0 to 1.
        open();
        assertEquals("竹溪听雨录", hint());
    }

    @Test
    public void typingPromptsShelfBooksAndServerKeys() throws Exception {
        open();
        type("雾");
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("TextView#textview_book_name: 雾港守灯人")
                && shown.contains("TextView#textView_fuzzy_query_name: 雾港守灯人"));
        ((ViewGroup) screen.findViewById(R.id.ll_search_prompt_books)).getChildAt(0).performClick();
        // peek leaves the intent in place, so the get on the next line can still take it.
        Wait.until("the book page", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("11001", shadowOf(screen).getNextStartedActivity().getStringExtra("bookId"));
        // "白" matches only a server key, so the shelf-book prompt left over from "雾" has to be
        // emptied.
        type("白");
        assertTrue(texts().contains("TextView#textView_fuzzy_query_name: 白砚秋"));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ll_search_prompt_books)).getChildCount());
    }

    @Test
    public void searchShowsBadgesOrRecommendsAndTheClickReportReadsTheType() throws Exception {
        open();
        assertEquals("[雾港守灯人/闻溪石/连载, 青石巷猫事/苏晚舟/完本]", search("石").toString());
        // Results that match hide the recommendation label.
        assertFalse(shown(R.id.tv_search_recommend));
        assertEquals("[星河夜邮/顾南行/限免]", search("星河 顾南行").toString());
        assertTrue(statLogged("ssym/1 value=星河 顾南行"));

        // A search with no match still fills the list with the same two books, and this time the
        // recommendation label is shown.
        assertEquals("[雾港守灯人/闻溪石/连载, 青石巷猫事/苏晚舟/完本]", search("无此书").toString());
        assertTrue(shown(R.id.tv_search_recommend));
        ((ViewGroup) screen.findViewById(R.id.rv_search_result)).getChildAt(1).performClick();
        // The report's index is 1-based: tapping child 1 logs index=2, and in the next test child
        // 0 logs index=1.
        assertTrue(statLogged("ssjgym/tjsj value=无此书", "bid=11002", "index=2"));
    }

    @Test
    public void tappingAResultOpensTheBookPage() throws Exception {
        open();
        search("竹溪");
        ((ViewGroup) screen.findViewById(R.id.rv_search_result)).getChildAt(0).performClick();
        Wait.until("the book page", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("11004", page.getStringExtra("bookId"));
        assertEquals("from_search", page.getStringExtra("from"));
        assertTrue(statLogged("ssjgym/mzpp value=竹溪", "bid=11004", "index=1"));
        assertTrue(ShadowLog.getLogsForTag("behavior").stream().anyMatch(item -> item.msg.startsWith("seach_page_result")));
    }

    @Test
    public void historyIsSavedOnCloseAndCleared() throws Exception {
        open();
        search("石");
        search("星河");
        open();
        // Newest first: "星河" was searched after "石".
        assertEquals("[星河, 石]", words(R.id.ll_search_history).toString());
        screen.findViewById(R.id.tv_search_clear_history).performClick();
        assertFalse(shown(R.id.ll_search_history_title));
        // Reopening checks that the clearing was stored, not just hidden.
        open();
        assertFalse(shown(R.id.ll_search_history_title));
    }

    @Test
    public void noNetworkAndNoCacheShowsTheNoNetViewUntilARetryWorks() throws Exception {
        // Port 0 lets the system pick a free port, which is closed again at once, so connections
        // to it are refused.
        ServerSocket socket = new ServerSocket(0);
        String dead = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        TaskUrls.setAvailableIp(app, dead);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        open();
        assertTrue(shown(R.id.tv_search_no_net));
        assertFalse(shown(R.id.sv_search_hot));
        assertEquals(app.getString(R.string.net_work_notcool), ShadowToast.getTextOfLatestToast());

        // Points the app back at the server before the retry tap.
        TaskUrls.setAvailableIp(app, StandInServer.shared().url());
        screen.findViewById(R.id.tv_search_no_net).performClick();
        Wait.until("the hot words", () -> shown(R.id.sv_search_hot));
    }

    // ---- rules ----

    @Test
    public void promptCacheIsReusedOnlyWhenItHoldsBooksOrKeys() throws Exception {
        open();
        for (String text : new String[]{"雾", "无此书", "雾", "无此书"}) {
            ((EditText) screen.findViewById(R.id.et_search)).setText("");
            type(text);
        }
        // Four typings send three key requests: "雾" has results and is answered from the cache the
        // second time, while "无此书" has none and is requested both times.
        assertEquals(1, keyRequests("雾"));
        assertEquals(2, keyRequests("无此书"));
    }

    private int keyRequests(String text) throws Exception {
        int n = 0;
        // Each received call-168 request body carries the typed text under "keyword".
        for (JSONObject request : StandInServer.shared().received("168")) {
            n += text.equals(request.getString("keyword")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aWordSearchedAgainMovesToTheFrontOfTheHistory() throws Exception {
        open();
        search("石");
        search("星河");
        search("石");
        // Searching "石" again moves it to the front without a second entry.
        assertEquals("[石, 星河]", words(R.id.ll_search_history).toString());
    }

    @Test
    public void theHintIndexWrapsPastTheLastHint() throws Exception {
        // Starting at index 2 shows "闻溪石"; the next open wraps back to the first hint.
        AppContext.searchShowIndex = 2;
        open();
        assertEquals("闻溪石", hint());
        open();
        assertEquals("星河夜邮", hint());
    }
}

package com.tormedex.fragment.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.BookstoreCategoryDirecActivity;
import com.tormedex.activity.Main2Activity;
import com.tormedex.activity.SpecialTopicActivity;
import com.tormedex.activity.search.SearchActivity;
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

import java.util.ArrayList;
import java.util.List;

import app.shelf.SpecialBlockBookAdapter;
import app.shelf.SpecialPayBookAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tab and the screens it opens, from the main screen with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start, in start order, so close can pause, stop and destroy them
     * all after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /**
     * The tests read the request bodies it recorded per code: 106 carries a channel's
     * channelTypeId, 107 a category page's pageIndex, and 165 is sent by the search page.
     */
    private StandInServer server;
    private Main2Activity main;

    @Before
    public void openTheStoreTab() throws Exception {
        server = StandInServer.shared();
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        // The tab is opened only once the preference default_books_added is true, so the store is
        // not built while that setup is still running.
        Wait.until("the default books", () -> prefs.getBoolean("default_books_added", false));
        // selectTab 1 opens Main2Activity on the store tab, which every lookup below assumes.
        main = start(Main2Activity.class, new Intent(app, Main2Activity.class).putExtra("selectTab", 1));
        // This title belongs to channel 1's first recommendation row; seeing it means channel 1's
        // data has arrived and been bound.
        waitForText(main, "TextView#textview1_for_ll1: 悬疑推理");
    }

    @After
    public void close() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // laid out and on screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitForText(Activity activity, String text) throws Exception {
        Wait.until(text, () -> texts(activity).contains(text));
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; it returns null
     * when nothing matches, and callers dereference the result without a check.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The loop condition doubles as the ViewGroup test, so a leaf that is not a match falls
        // straight through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the recommendation row that shows this name. */
    private Intent tapRecommendation(String name) {
        View row = find(main.getWindow().getDecorView(), name);
        // Climbs from the matching text to its enclosing layout_for_ll1 row, since the tap is made
        // on the row rather than on the text.
        while (row.getId() != R.id.layout_for_ll1) {
            row = (View) row.getParent();
        }
        row.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue; it is returned so the
        // test can check it and start the screen itself, because Robolectric records started
        // activities without running them.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the row that shows this name and waits for the book's page to be opened. */
    private static void opensTheBookPage(Activity activity, View row, String bookId) throws Exception {
        row.performClick();
        // The click may start the page only after background work, so peek, which leaves the
        // intent queued, is polled before get takes it.
        Wait.until("the book page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(bookId, page.getStringExtra("bookId"));
    }

    @Test
    public void theStoreShowsTheChannelsAndSelectingOneMovesTheIndicatorAndShowsItsRecommendations() throws Exception {
        List<String> texts = texts(main);
        // text_item strings are the channel tabs; textview2_for_ll1 lists the book names of the
        // first recommendation row.
        assertTrue(texts.toString(), texts.contains("TextView#text_item: 精选") && texts.contains("TextView#text_item: 古风")
                && texts.contains("TextView#textview2_for_ll1: 雾港守灯人、青石巷猫事、星河夜邮"));
        assertEquals("1", server.received("106").get(0).getString("channelTypeId"));

        // The strip's child 0 is the indicator and child 1 is the row of tabs, of which second is
        // tab index 1.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.nav_store_channels)).getChildAt(0);
        View indicator = strip.getChildAt(0);
        View second = ((ViewGroup) strip.getChildAt(1)).getChildAt(1);
        // A positive left edge shows the tabs are laid out, which the indicator check at the end
        // relies on.
        assertTrue(second.getLeft() > 0);
        second.performClick();
        waitForText(main, "TextView#textview1_for_ll1: 奇幻科幻");
        assertFalse(texts(main).contains("TextView#textview1_for_ll1: 悬疑推理"));
        // Selecting the second tab made a second 106 request, for channel type 2.
        assertEquals("2", server.received("106").get(1).getString("channelTypeId"));

        // The indicator moves by a view Animation, evaluated here by hand: with start time 0,
        // sampling at 1000 ms reads its end state as long as it lasts no longer than that.
        Animation move = indicator.getAnimation();
        move.initialize(indicator.getWidth(), indicator.getHeight(), strip.getWidth(), strip.getHeight());
        move.setStartTime(0);
        Transformation end = new Transformation();
        move.getTransformation(1000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // The end translation equals the second tab's left edge and the x scale equals its width
        // over the indicator's; a 120 px tab with a 60 px indicator gives scale 2.0.
        assertEquals(second.getLeft(), values[Matrix.MTRANS_X], 0.5f);
        assertEquals((float) second.getWidth() / indicator.getWidth(), values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void aCategoryOpensItsBooksAPageAtATimeAndABookOpensItsPage() throws Exception {
        Intent intent = tapRecommendation("悬疑推理");
        assertEquals(BookstoreCategoryDirecActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("21", intent.getStringExtra("bookTypeId"));
        assertEquals("20", intent.getStringExtra("listType"));
        // The category screen is started from the captured intent, so it receives exactly the
        // extras checked above.
        BookstoreCategoryDirecActivity category = start(BookstoreCategoryDirecActivity.class, intent);
        ListView list = (ListView) category.findViewById(R.id.rv_category_books);
        // A page holds 3 books, more than the screen shows: the next page waits for the end.
        Wait.until("the first page", () -> list.getChildCount() > 0);
        assertEquals(3, list.getCount());
        assertEquals(1, server.received("107").size());
        // Scrolling a full list height reaches the end and makes the second page request; that
        // page brings one more book, so the count goes from 3 to 4.
        list.scrollListBy(list.getHeight());
        Wait.until("the next page", () -> list.getCount() == 4);
        // Selecting row 3 and waiting until it is the last visible row puts its name among the
        // visible texts.
        list.setSelection(3);
        Wait.until("the end", () -> list.getLastVisiblePosition() == 3);
        waitForText(category, "TextView#textview_book_name: 竹溪听雨录");
        List<JSONObject> pages = server.received("107");
        // Exactly two page requests were made, numbered 1 and 2.
        assertEquals(2, pages.size());
        assertEquals(1, pages.get(0).getInt("pageIndex"));
        assertEquals(2, pages.get(1).getInt("pageIndex"));
        assertTrue(texts(category).contains("TextView#tv_title: 悬疑推理"));

        // Climbs from the name to the list's direct child, the view the list treats as the item.
        View row = find(list, "星河夜邮");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        opensTheBookPage(category, row, "11003");
    }

    @Test
    public void aTopicShowsItsBooksInTheAdapterOfItsKind() throws Exception {
        Intent intent = tapRecommendation("编辑推荐");
        assertEquals(SpecialTopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("31", intent.getStringExtra("id"));
        SpecialTopicActivity block = start(SpecialTopicActivity.class, intent);
        ListView blockList = (ListView) block.findViewById(R.id.lv_special_books);
        Wait.until("the block's books", () -> blockList.getAdapter() != null);
        // Topic 31 gets SpecialBlockBookAdapter; topic 32 below, started directly with its own
        // extras, gets SpecialPayBookAdapter.
        assertTrue(blockList.getAdapter() instanceof SpecialBlockBookAdapter);
        waitForText(block, "TextView#textview_book_name: 星河夜邮");
        // The shadow's performItemClick goes through the list's item click listener, like a tap on
        // row 0.
        shadowOf(blockList).performItemClick(0);
        Wait.until("the book page", () -> shadowOf(block).peekNextStartedActivity() != null);
        assertEquals("11001", shadowOf(block).getNextStartedActivity().getStringExtra("bookId"));

        SpecialTopicActivity pay = start(SpecialTopicActivity.class, new Intent(app, SpecialTopicActivity.class)
                .putExtra("id", "32").putExtra("title", "付费精品"));
        ListView payList = (ListView) pay.findViewById(R.id.lv_special_books);
        Wait.until("the pay topic's books", () -> payList.getAdapter() != null);
        assertTrue(payList.getAdapter() instanceof SpecialPayBookAdapter);
        waitForText(pay, "TextView#textview_book_name: 竹溪听雨录");
        shadowOf(payList).performItemClick(1);
        Wait.until("the book page", () -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("11004", shadowOf(pay).getNextStartedActivity().getStringExtra("bookId"));
    }

    @Test
    public void theSearchBoxOpensSearch() throws Exception {
        main.findViewById(R.id.tv_store_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = start(SearchActivity.class, intent);
        // The search page sends a 165 request once it loads; after that it must still be open.
        Wait.until("the search page", () -> !server.received("165").isEmpty());
        assertFalse(search.isFinishing());
    }
}

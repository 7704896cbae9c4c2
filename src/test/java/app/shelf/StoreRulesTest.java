/*
 * Covers the store's BookCategoryAdapter, SubscribeCategoryAdapter and the
 * NavigationHorizontalScrollView strip that hosts an adapter's views. Books and channels are built
 * by running JSON through the beans' parse methods. Cover checks bind into fresh holders and look
 * at whether a drawable was set. Strip checks attach adapters and read the strip's view tree: its
 * first child is a content group whose second child holds one view per item.
 */
package app.shelf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.bean.ChannelTypeResBeanInfo;
import com.tormedex.view.NavigationHorizontalScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the store's adapters and channel strip. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each book's cover URL is built from the given name, so equal names give equal covers at the
     * same index.
     */
    private static List<BookListByTypeResBeanInfo.BookListByTypeResBean> books(String... covers) throws Exception {
        JSONArray list = new JSONArray();
        for (String cover : covers) {
            list.put(new JSONObject().put("bookId", cover).put("bookName", cover).put("coverWap", "http://127.0.0.1:9/" + cover));
        }
        return BookListByTypeResBeanInfo.parse(new JSONObject().put("data", new JSONObject().put("books", list))).books;
    }

    private static List<ChannelTypeResBeanInfo.Channel> channels(String... names) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : names) {
            list.put(new JSONObject().put("channelTypeId", name).put("channelTypeName", name));
        }
        return ChannelTypeResBeanInfo.parse(new JSONObject().put("data", new JSONObject().put("channels", list))).channels;
    }

    /** The cover view after binding the position into a fresh row: null when no load was started. */
    private Object coverAfterBind(BookCategoryAdapter adapter, int position) {
        // The holder is created for view type 0 under a new FrameLayout, so a drawable found
        // afterwards comes from this bind alone.
        BookCategoryAdapter.BookViewHolder holder = adapter.createBookHolder(new FrameLayout(activity), 0);
        adapter.bindHolderAt(holder, position);
        return holder.coverView.getDrawable();
    }

    @Test
    public void aCoverIsSkippedOnlyWhenCompareIsOnAndTheSameIndexHasTheSameCover() throws Exception {
        BookCategoryAdapter adapter = new BookCategoryAdapter(activity);
        // Compare is off, so the first bind starts a load.
        adapter.setBooks(books("a"), true);
        assertNotNull(coverAfterBind(adapter, 0));
        adapter.setCompareEnabled(true);
        // The compare list holds the books shown before the last setBooks: none yet.
        assertNotNull(coverAfterBind(adapter, 0));
        adapter.setBooks(books("a"), true);
        // The compare list now holds "a" at index 0 and the new list has "a" there too, so the
        // load is skipped.
        assertNull(coverAfterBind(adapter, 0));
        // An appended page leaves the compare list alone: its index 0 still holds "a".
        adapter.appendBooks(books("b"), false);
        assertNotNull(coverAfterBind(adapter, 1));
        adapter.appendBooks(books("c"), true);
        // After appendBooks with its flag true, index 0 is no longer skipped.
        assertNotNull(coverAfterBind(adapter, 0));
    }

    @Test
    public void theStripReportsTheTappedItemsIndex() throws Exception {
        NavigationHorizontalScrollView strip = new NavigationHorizontalScrollView(activity);
        // The strip is made the content view so it is attached and laid out like a real screen.
        activity.setContentView(strip);
        final List<Integer> reported = new ArrayList<Integer>();
        strip.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                reported.add(position);
            }
        });
        strip.setAdapter(new SubscribeCategoryAdapter(activity, channels("a", "b", "c")));
        // Idling the main looper runs posted work, so the item views exist before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(1);
        // Tapping in the order 2, 0, 1 shows the reported index comes from the tapped view, not
        // from the click count.
        row.getChildAt(2).performClick();
        row.getChildAt(0).performClick();
        row.getChildAt(1).performClick();
        assertEquals(Arrays.asList(2, 0, 1), reported);
    }

    @Test
    public void eachDataChangeRebuildsTheStripInPlace() throws Exception {
        // ArrayAdapter binds into a view it is handed as convertView, so this case checks the
        // rebuild with an adapter that reuses views as well as with the channel adapter.
        BaseAdapter reusing = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b"));
        for (BaseAdapter adapter : new BaseAdapter[]{new SubscribeCategoryAdapter(activity, channels("a", "b")), reusing}) {
            NavigationHorizontalScrollView strip = new NavigationHorizontalScrollView(activity);
            strip.setAdapter(adapter);
            // Two notifications in a row must still leave one content group of 2 children, with
            // exactly 2 item views, so rebuilding does not pile up views.
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            ViewGroup content = (ViewGroup) strip.getChildAt(0);
            assertEquals(2, content.getChildCount());
            assertEquals(2, ((ViewGroup) content.getChildAt(1)).getChildCount());
        }
    }

    /**
     * Asks for a new view at every position (no recycled view) and reads the text_item label of
     * each.
     */
    private static List<String> rowTexts(SubscribeCategoryAdapter adapter) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            texts.add(((TextView) row.findViewById(R.id.text_item)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theSelectedRowAndWhenSetTheLastRowAreBlank() throws Exception {
        SubscribeCategoryAdapter adapter = new SubscribeCategoryAdapter(activity, channels("a", "b", "c", "d"));
        assertEquals(Arrays.asList("a", "b", "c", "d"), rowTexts(adapter));
        // Selecting index 1 blanks that row's label only.
        adapter.setSelected(1);
        assertEquals(Arrays.asList("a", "", "c", "d"), rowTexts(adapter));
        // Hiding the last item blanks the label of the last row as well.
        adapter.setShowLastItem(false);
        assertEquals(Arrays.asList("a", "", "c", ""), rowTexts(adapter));
        // Removing the selected channel drops "b", so the list shrinks to three and the last row,
        // now "d", stays blank.
        adapter.removeSelected();
        assertEquals(Arrays.asList("a", "c", ""), rowTexts(adapter));
    }
}

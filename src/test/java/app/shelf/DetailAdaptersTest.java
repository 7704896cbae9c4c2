package app.shelf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.BookDetailChapterActivity;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.DensityUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The rules of the book page's list adapters. */
@RunWith(RobolectricTestRunner.class)
public class DetailAdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<BookInfoResBeanInfo.ChapterInfo> chapters(String... names) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : names) {
            list.put(new JSONObject().put("chapterId", name).put("chapterName", name).put("isCharge", "1"));
        }
        return BookInfoResBeanInfo.ChapterInfoResBeanInfo.parse(new JSONObject()
                .put("data", new JSONObject().put("chapters", list))).getChapterInfoList();
    }

    private static List<BookInfoResBeanInfo.CommentInfoBean> comments(String... texts) throws Exception {
        JSONArray list = new JSONArray();
        for (String text : texts) {
            list.put(new JSONObject().put("person", "p" + text).put("comment", text));
        }
        return BookInfoResBeanInfo.parse(new JSONObject().put("data", new JSONObject()
                .put("book", new JSONObject()).put("comments", list))).getBookInfoBean().getCommentList();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void aRecycledLookMoreRowGetsItsNormalHeightAndViewsBack() throws Exception {
        BookDetailChapterAdapter chapterAdapter = new BookDetailChapterAdapter(activity);
        chapterAdapter.updateChapters(Arrays.asList(BookInfoResBeanInfo.ChapterInfo.loadMoreRow(), chapters("第一章").get(0)), true);
        View row = chapterAdapter.getView(0, null, null);
        assertEquals(DensityUtil.dip2px(activity, 40), row.getLayoutParams().height);
        assertEquals(View.GONE, visibility(row, R.id.imageview_arror_right));
        assertEquals(View.VISIBLE, visibility(row, R.id.textview_look_more));
        assertSame(row, chapterAdapter.getView(1, row, null));
        assertEquals(DensityUtil.dip2px(activity, 43), row.getLayoutParams().height);
        assertEquals(View.VISIBLE, visibility(row, R.id.imageview_arror_right));
        assertEquals(View.GONE, visibility(row, R.id.textview_look_more));
        assertEquals("第一章", ((TextView) row.findViewById(R.id.textview_chapter_name)).getText().toString());

        BookDetailCommentAdapter commentAdapter = new BookDetailCommentAdapter(activity);
        commentAdapter.updateComments(Arrays.asList(BookInfoResBeanInfo.CommentInfoBean.loadMoreRow(), comments("好看").get(0)), true);
        row = commentAdapter.getView(0, null, null);
        assertEquals(DensityUtil.dip2px(activity, 40), row.getLayoutParams().height);
        assertEquals(0, row.getPaddingTop());
        assertEquals(View.GONE, visibility(row, R.id.textview_comment_person));
        assertSame(row, commentAdapter.getView(1, row, null));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
        assertEquals(DensityUtil.dip2px(activity, 10), row.getPaddingTop());
        assertEquals(View.VISIBLE, visibility(row, R.id.textview_comment_person));
        assertEquals(View.GONE, visibility(row, R.id.textview_look_more));
        assertEquals("好看", ((TextView) row.findViewById(R.id.textview_comment)).getText().toString());
    }

    @Test
    public void updatesAppendOrReplaceByTheirFlag() throws Exception {
        BookDetailChapterAdapter detailChapters = new BookDetailChapterAdapter(activity);
        MoreChapterAdapter moreChapters = new MoreChapterAdapter(activity);
        BookDetailCommentAdapter detailComments = new BookDetailCommentAdapter(activity);
        detailChapters.updateChapters(chapters("一", "二"), true);
        moreChapters.updateChapters(chapters("一", "二"), true);
        detailComments.updateComments(comments("一", "二"), true);
        detailChapters.updateChapters(chapters("三"), false);
        moreChapters.updateChapters(chapters("三"), false);
        detailComments.updateComments(comments("三"), false);
        assertEquals(3, detailChapters.getCount());
        assertEquals(3, moreChapters.getItemCount());
        assertEquals(3, detailComments.getCount());
        assertEquals("三", ((BookInfoResBeanInfo.ChapterInfo) detailChapters.getItem(2)).getChapterName());

        detailChapters.updateChapters(chapters("四"), true);
        moreChapters.updateChapters(null, true);
        detailComments.updateComments(comments("四"), true);
        assertEquals(1, detailChapters.getCount());
        assertEquals("四", ((BookInfoResBeanInfo.ChapterInfo) detailChapters.getItem(0)).getChapterName());
        assertEquals(0, moreChapters.getItemCount());
        assertEquals("四", ((BookInfoResBeanInfo.CommentInfoBean) detailComments.getItem(0)).getBookComment());
    }

    @Test
    public void theRangePickerMarksOnlyTheSelectedRow() {
        ActivityController<BookDetailChapterActivity> controller = Robolectric.buildActivity(BookDetailChapterActivity.class,
                new Intent().putExtra("bookId", "11001")).setup();
        ChapterSelectAdapter adapter = new ChapterSelectAdapter(controller.get());
        adapter.setChapters(Arrays.asList("第1-50章", "第51-100章", "第101-120章"), 1);
        View selected = adapter.getView(1, null, null);
        assertEquals(View.VISIBLE, visibility(selected, R.id.chapter_iv));
        assertEquals(View.GONE, visibility(adapter.getView(0, null, null), R.id.chapter_iv));
        assertEquals(View.GONE, visibility(adapter.getView(2, selected, null), R.id.chapter_iv));
        assertEquals("第101-120章", ((TextView) selected.findViewById(R.id.tv_chapter_name)).getText().toString());

        adapter.setChapters(Arrays.asList("第1-50章", "第51-60章"), 5);
        assertEquals(2, adapter.getCount());
        assertEquals(View.GONE, visibility(adapter.getView(0, null, null), R.id.chapter_iv));
        assertEquals(View.GONE, visibility(adapter.getView(1, null, null), R.id.chapter_iv));
        controller.pause().stop().destroy();
    }
}

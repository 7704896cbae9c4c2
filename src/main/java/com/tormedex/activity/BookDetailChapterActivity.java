/*
 * Downloads a book's full chapter list once, keeps it in chapters, and shows it in blocks of fifty
 * in a RecyclerView under a count header. The range button toggles a ListView of range names built
 * from chapters. Picking a name calls showRange, which swaps the adapter's data and relabels the
 * button. range holds the index on screen and is handed to the picker adapter. Nothing is shown
 * until ChaptersTask succeeds; on failure the list stays empty and a toast appears.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.mfxsydb.R;
import com.iss.view.common.ToastUtils;
import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.lib.utils.alog;
import com.tormedex.net.AbsNetAsyncTask;
import com.tormedex.net.GiftTaskApi;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import app.shelf.ChapterSelectAdapter;
import app.shelf.HeaderFooterAdapter;
import app.shelf.MoreChapterAdapter;

/**
 * A book's whole chapter list (110), opened from its page with the extras "bookId" and "bookName",
 * shown a range of chapters at a time; the range button opens the range picker. A tapped chapter
 * goes back to the book's page as the result's "chapterId", and the page opens it in the reader.
 */
public class BookDetailChapterActivity extends AbsLoadActivity implements View.OnClickListener {

    /** Chapters in one range of the picker. */
    private static final int RANGE_SIZE = 50;

    /**
     * The ranges shown are subList views of this list, which is appended to once, when
     * ChaptersTask succeeds.
     */
    private final List<BookInfoResBeanInfo.ChapterInfo> chapters = new ArrayList<BookInfoResBeanInfo.ChapterInfo>();
    private TextView rangeView;
    private TextView headerView;
    private ListView selectList;
    private MoreChapterAdapter chapterAdapter;
    private HeaderFooterAdapter<MoreChapterAdapter> adapter;
    private ChapterSelectAdapter selectAdapter;
    /**
     * Index of the range on screen, 0 at the start; it is given to the picker adapter along with
     * the names.
     */
    private int range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_book_detail_chapter);
    }

    @Override
    protected void initView() {
        rangeView = (TextView) findViewById(R.id.tv_chapter_range);
        selectList = (ListView) findViewById(R.id.lv_chapter_select);
        chapterAdapter = new MoreChapterAdapter(this);
        // The header is the wrapper's first row, above the chapters, and later carries the chapter
        // count.
        adapter = new HeaderFooterAdapter<MoreChapterAdapter>(this, chapterAdapter);
        headerView = new TextView(this);
        // 14 dp of padding on the sides and half that above and below.
        int padding = DensityUtil.dip2px(this, 14);
        headerView.setPadding(padding, padding / 2, padding, padding / 2);
        adapter.addHeader(headerView);
        ((RecyclerView) findViewById(R.id.rv_chapters)).setAdapter(adapter);
        selectAdapter = new ChapterSelectAdapter(this);
        selectList.setAdapter(selectAdapter);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("bookName"));
        new ChaptersTask(this).executeNew(getIntent().getStringExtra("bookId"));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_title_back).setOnClickListener(this);
        rangeView.setOnClickListener(this);
        selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRange(position);
            }
        });
        chapterAdapter.setOnItemClickListener(new MoreChapterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BookInfoResBeanInfo.ChapterInfo info) {
                // Only a tapped chapter sets RESULT_OK; leaving with back keeps the default
                // cancelled result.
                setResult(RESULT_OK, new Intent().putExtra("chapterId", info.getChapterId()));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == rangeView) {
            List<String> names = new ArrayList<String>();
            // One name per started block of 50: 120 chapters give starts 0, 50 and 100, so three
            // names.
            for (int start = 0; start < chapters.size(); start += RANGE_SIZE) {
                names.add(rangeName(start));
            }
            selectAdapter.setChapters(names, range);
            selectAdapter.notifyDataSetChanged();
            // The same button both opens and closes the picker.
            selectList.setVisibility(selectList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            finish();
        }
    }

    private String rangeName(int start) {
        // Example: start 100 with 120 chapters names chapters 101 to 120, since the end is capped
        // at the list size.
        return getString(R.string.chapter_range, start + 1, Math.min(start + RANGE_SIZE, chapters.size()));
    }

    /**
     * Shows the chapters of the picker's range index.
     */
    private void showRange(int index) {
        range = index;
        // Example: index 2 shows chapters from position 100 up to, but not including, min(150,
        // size).
        int start = index * RANGE_SIZE;
        chapterAdapter.updateChapters(chapters.subList(start, Math.min(start + RANGE_SIZE, chapters.size())), true);
        // The wrapper does not hear its inner adapter's changes.
        adapter.notifyDataSetChanged();
        rangeView.setText(rangeName(start));
        // Closes the picker after a pick; after the first load it was already hidden.
        selectList.setVisibility(View.GONE);
    }

    private class ChaptersTask extends AbsNetAsyncTask<String, Void, BookInfoResBeanInfo.ChapterInfoResBeanInfo> {

        ChaptersTask(Activity activity) {
            super(activity, true, true);
        }

        @Override
        protected BookInfoResBeanInfo.ChapterInfoResBeanInfo doInBackground(String... ids) {
            // A bare BookInfo with only the id; every other request parameter is sent empty.
            BookInfo book = new BookInfo();
            book.bookid = ids[0];
            try {
                return GiftTaskApi.getInstance(activity).loadChapters(book, "", "", "", "", "");
            } catch (Exception e) {
                alog.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(BookInfoResBeanInfo.ChapterInfoResBeanInfo info) {
            super.onPostExecute(info);
            // A late answer after finish changes nothing.
            if (isFinishing()) {
                return;
            }
            if (info == null || !"0".equals(info.getPublicBean().getStatus())) {
                ToastUtils.showToast(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                return;
            }
            // Appended to the existing list; the task is started once, from initData.
            chapters.addAll(info.getChapterInfoList());
            headerView.setText(getString(R.string.chapter_count, chapters.size()));
            // An empty list leaves just the header with its zero count.
            if (!chapters.isEmpty()) {
                showRange(0);
            }
        }
    }
}

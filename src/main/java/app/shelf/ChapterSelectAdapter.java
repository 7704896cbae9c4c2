/*
 * Backs a chapter picker list of plain chapter names, in which only the row at selectedIndex shows
 * an indicator image. setChapters replaces both the names and the selection. getView reuses row
 * views and marks only the selected position.
 */
package app.shelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.BookDetailChapterActivity;
import com.tormedex.utils.ListUtils;
import com.tormedex.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class ChapterSelectAdapter extends BaseAdapter {
    public BookDetailChapterActivity activity;
    private final ArrayList<String> chapterNames;
    private int selectedIndex;

    public ChapterSelectAdapter(BookDetailChapterActivity bookDetailChapterActivity) {
        this.activity = bookDetailChapterActivity;
        chapterNames = new ArrayList<>();
    }

    /**
     * The names are added into this adapter's own list, so later changes to the caller's list do
     * not show here. A null list makes addAll throw NullPointerException.
     */
    public void setChapters(List<String> chapterInfos, int position) {
        // Any int is accepted; a value outside 0 to count minus 1 marks no row.
        selectedIndex = position;
        if (!ListUtils.isEmpty(chapterNames) && chapterNames.size() > 0) {
            chapterNames.clear();
        }
        chapterNames.addAll(chapterInfos);
    }

    @Override
    public int getCount() {
        return !ListUtils.isEmpty(chapterNames) ? chapterNames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return !ListUtils.isEmpty(chapterNames) ? chapterNames.get(position) : null;    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.dz_book_detail_chapter_select_item, null);
        }
        ImageView iv = (ImageView) ViewHolderUtils.get(convertView, R.id.chapter_iv);
        TextView textview_chapter_name = (TextView) ViewHolderUtils.get(convertView, R.id.tv_chapter_name);
        // Visibility is set in both branches because a recycled row may have been the selected
        // one.
        if (position == selectedIndex) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        textview_chapter_name.setText(chapterNames.get(position));
        return convertView;
    }
}

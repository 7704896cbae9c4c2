/*
 * Backs the ListView of a book's chapter list, where each item is either a normal chapter or a
 * load-more entry. updateChapters fills the list and notifies the view. getView reuses rows
 * through a holder in the view tag. bindChapterItem first resets the row to the normal chapter
 * look, then applies either the load-more style or the chapter name.
 */
package app.shelf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录列表适配器
 */
public class BookDetailChapterAdapter extends BaseAdapter {
    private static final String TAG = "BookDetailChapterAdapter";

    private Activity activity;
    private List<BookInfoResBeanInfo.ChapterInfo> chapters;

    public BookDetailChapterAdapter(Activity activity) {
        this.activity = activity;
        chapters = new ArrayList<BookInfoResBeanInfo.ChapterInfo>();
    }

    private class ChapterViewHolder {

        public TextView nameView;
        public TextView lookMoreView;
        public RelativeLayout itemLayout;
        public ImageView arrowView;

        public ChapterViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.textview_chapter_name);
            lookMoreView = (TextView) view.findViewById(R.id.textview_look_more);
            itemLayout = (RelativeLayout) view.findViewById(R.id.relative_item_bookdetail_chapter);
            arrowView = (ImageView) view.findViewById(R.id.imageview_arror_right);
        }
    }

    /**
     * Restores every property that the load-more style changes, since a recycled row may have
     * shown one: name visible and empty, look-more hidden, arrow shown, 43 dp height and the
     * selector background.
     */
    public void resetHolder(ChapterViewHolder holder) {
        holder.nameView.setText("");
        holder.nameView.setVisibility(View.VISIBLE);
        holder.lookMoreView.setVisibility(View.GONE);
        holder.arrowView.setVisibility(View.VISIBLE);
        // Rows are inflated with a null parent, so the layout's own root size is dropped. These
        // AbsListView params give the row its height, with dp turned into pixels by
        // DensityUtil.dip2px.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 43));
        holder.itemLayout.setLayoutParams(params);
        holder.itemLayout.setBackgroundResource(R.drawable.com_common_item_selector);
    }


    /**
     * 填充chapter数据到ui上
     */
    public void bindChapterItem(BookInfoResBeanInfo.ChapterInfo chapterInfo, ChapterViewHolder holder) {
        resetHolder(holder);
        if (chapterInfo != null) {
            // 判断显示查看更多目录的样式
            if (chapterInfo.isLoadMore()) { //是否是查看更多目录
                holder.nameView.setVisibility(View.VISIBLE);
                holder.lookMoreView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 40));
                holder.itemLayout.setLayoutParams(params);
            } else {
                // An empty chapter name leaves the text that resetHolder cleared.
                if (!TextUtils.isEmpty(chapterInfo.getChapterName())) { //目录名
                    holder.nameView.setText("" + chapterInfo.getChapterName());
                }
            }
        }
    }


    /**
     * 刷新页面
     */
    public void updateChapters(List<BookInfoResBeanInfo.ChapterInfo> list, boolean isClean) {
        // isClean replaces the chapters; otherwise the new ones are appended. A null or empty list
        // adds nothing, but the view is still notified.
        if (isClean) {
            chapters.clear();

        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                chapters.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder = null;
        // A new row stores its holder in the tag, and a reused row reads it back.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_bookdetail_chapter, null);
            holder = new ChapterViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }

        bindChapterItem(chapters.get(position), holder);
        return convertView;
    }


}

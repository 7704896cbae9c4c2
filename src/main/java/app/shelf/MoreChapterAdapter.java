/*
 * Feeds a RecyclerView of chapters, showing each chapter's name and an optional fee tip.
 * updateChapters fills the list and notifies the view. bindHolderAt binds the chapter at a
 * position and stores it as the row's tag. The click listener from createChapterHolder then passes
 * that tag to the registered OnItemClickListener.
 */
package app.shelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.bean.BookInfoResBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节列表适配器
 */
public class MoreChapterAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BookDetailMoreChapterAdapter";

    private Context context;
    private List<BookInfoResBeanInfo.ChapterInfo> chapters;

    public MoreChapterAdapter(Context context) {
        this.context = context;
        chapters = new ArrayList<BookInfoResBeanInfo.ChapterInfo>();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView feeTipsView;

        public ChapterViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.textView_name);
            feeTipsView = (TextView) view.findViewById(R.id.textView_fee_tips);
        }
    }

    /**
     * Clears only the name, because bindChapterItem sets the fee tip's visibility on every path
     * for a non-null chapter.
     */
    private void resetHolder(ChapterViewHolder holder) {
        holder.nameView.setText("");
    }


    public interface OnItemClickListener {
        void onItemClick(View view, BookInfoResBeanInfo.ChapterInfo info);
    }

    public OnItemClickListener itemClickListener;

    public ChapterViewHolder createChapterHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.a_item_chapter, null);

        // The listener field is read at click time, so it may be set after the holders are
        // created.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, (BookInfoResBeanInfo.ChapterInfo) view.getTag());
                }
            }
        });


        return new ChapterViewHolder(v);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void bindHolderAt(ChapterViewHolder holder, int position) {
        BookInfoResBeanInfo.ChapterInfo item = chapters.get(position);
        bindChapterItem(item, holder);
        // This tag is what the click handler casts back to ChapterInfo.
        holder.itemView.setTag(item);
    }


    public void bindChapterItem(BookInfoResBeanInfo.ChapterInfo chapterInfo, ChapterViewHolder holder) {
        resetHolder(holder);

        if (chapterInfo != null) {
            // String concatenation makes a String from whatever getChapterName returns.
            holder.nameView.setText("" + chapterInfo.getChapterName()); //目录名

            // The fee tip shows only when isCharge equals "0" and ReaderUtils.getIsShowPayRecord
            // returns true. A null isCharge makes "0".equals return false, so it takes the else
            // branch.
            if ("0".equals(chapterInfo.getIsCharge())) {
                holder.feeTipsView.setVisibility(View.VISIBLE);
                if (!ReaderUtils.getIsShowPayRecord(context)) {
                    holder.feeTipsView.setVisibility(View.GONE);
                }
            } else {
                holder.feeTipsView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 刷新页面
     */
    public void updateChapters(List<BookInfoResBeanInfo.ChapterInfo> list, boolean isClean) {
        // isClean replaces the chapters; otherwise the new ones are appended. A null or empty list
        // adds nothing, yet the notify still runs.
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
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolderAt((ChapterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChapterHolder(parent, viewType);
    }
}

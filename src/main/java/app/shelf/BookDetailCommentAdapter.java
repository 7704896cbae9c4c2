/*
 * Backs a ListView of book comments, where each item is either a comment or a load-more entry.
 * updateComments fills the list and notifies the view. getView reuses rows through a holder kept
 * in the view tag. bindCommentItem resets the row to the comment look, then applies either the
 * load-more style or the person and comment text.
 */
package app.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.lib.utils.HtmlUtils;
import com.tormedex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍点评列表适配器
 */
public class BookDetailCommentAdapter extends BaseAdapter {
    private static final String TAG = "BookDetailAdapter";

    private Context context;
    private List<BookInfoResBeanInfo.CommentInfoBean> comments;

    public BookDetailCommentAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<BookInfoResBeanInfo.CommentInfoBean>();
    }

    private class CommentViewHolder {
        private TextView personView;//评论人
        private TextView contentView;//评论内容
        private TextView lookMoreView;//查看更多评论
        private RelativeLayout itemLayout;//整个item的layout

        public CommentViewHolder(View view) {
            personView = (TextView) view.findViewById(R.id.textview_comment_person);
            contentView = (TextView) view.findViewById(R.id.textview_comment);
            lookMoreView = (TextView) view.findViewById(R.id.textview_look_more);
            itemLayout = (RelativeLayout) view.findViewById(R.id.relative_bookdetail_comment);
        }
    }


    /**
     * Undoes what either style sets on a recycled row: both texts visible and empty, look-more
     * hidden, wrap-content height with 10 dp top and bottom padding, and the selector background.
     */
    public void resetHolder(CommentViewHolder holder) {
        holder.personView.setText("");
        holder.contentView.setText("");
        holder.contentView.setVisibility(View.VISIBLE);
        holder.personView.setVisibility(View.VISIBLE);
        holder.lookMoreView.setVisibility(View.GONE);
        // Rows are inflated with a null parent, so the root's XML layout params are dropped;
        // explicit AbsListView params restore the wrap-content height.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        holder.itemLayout.setLayoutParams(params);
        holder.itemLayout.setPadding(0, DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
        holder.itemLayout.setBackgroundResource(R.drawable.com_common_item_selector);
    }


    /**
     * 填充comment数据到ui上
     */
    public void bindCommentItem(BookInfoResBeanInfo.CommentInfoBean commentInfo, CommentViewHolder holder) {
        resetHolder(holder);
        if (commentInfo != null) {
            // A load-more row shows only the look-more text, at a fixed 40 dp height with no
            // padding.
            if (commentInfo.isLoadMore()) {
                holder.contentView.setVisibility(View.GONE);
                holder.personView.setVisibility(View.GONE);
                holder.lookMoreView.setVisibility(View.VISIBLE);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
                holder.itemLayout.setLayoutParams(params);
                holder.itemLayout.setPadding(0, 0, 0, 0);
            } else {
                // A null person or comment renders as empty text.
                holder.personView.setText(HtmlUtils.fromHtml(commentInfo.getPerson())); //评论人
                holder.contentView.setText(HtmlUtils.fromHtml(commentInfo.getBookComment())); //评论内容
                // A comment row swaps the selector background set in resetHolder for a transparent
                // color; resetHolder puts the selector back on the next bind.
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        }
    }


    /**
     * 刷新页面
     */
    public void updateComments(List<BookInfoResBeanInfo.CommentInfoBean> list, Boolean isClean) {
        // isClean is a Boolean, so unboxing throws NullPointerException when it is null. True
        // replaces the comments and false appends to them.
        if (isClean) {
            comments.clear();

        }
        // A null or empty list adds nothing, but notifyDataSetChanged still runs.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                comments.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        // A new row stores its holder in the tag so that later reuses skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookdetail_comment, null);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        bindCommentItem(comments.get(position), holder);
        return convertView;
    }


}

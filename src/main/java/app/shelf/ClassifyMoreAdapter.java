/*
 * Feeds a RecyclerView with recommended categories, each card showing an image, a type name and a
 * line of book names, and opening a screen chosen by the item's type when tapped. setItems fills
 * the adapter's own linked list and redraws. onCreateViewHolder inflates one layout for every view
 * type. onBindViewHolder goes through bindHolder and bindItem, which clear the two texts before
 * filling them and setting the click listener. Type "1" opens the category book list and type "2"
 * opens the topic page; other types do nothing on tap.
 */
package app.shelf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.activity.BookstoreCategoryDirecActivity;
import com.tormedex.activity.SpecialTopicActivity;
import com.tormedex.bean.ClassifyRecomBeanInfo.ClassifyRecomItemBean;
import com.iss.app.IssActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 类别推荐 查看更多 adapter
 */

public class ClassifyMoreAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BookstoreClassifyMoreRecycleViewAdapter ";

    private Activity activity;
    /**
     * Adapter-owned list filled by setItems; items.get(position) in bindHolder walks the linked
     * list from its nearer end on each bind.
     */
    private LinkedList<ClassifyRecomItemBean> items;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public ClassifyMoreAdapter(Activity activity) {
        this.activity = activity;
        this.items = new LinkedList<>();
    }

    public void clearHolder(ClassifyViewHolder holder) {
        holder.nameView.setText("");
        holder.detailView.setText("");
    }

    public void bindHolder(ClassifyViewHolder classifyViewHolder, int position) {
        ClassifyRecomItemBean item = items.get(position);
        bindItem(item, classifyViewHolder);
    }

    /**
     * A null item gets only the cleared texts; its image and click listener are left as they were.
     */
    public void bindItem(final ClassifyRecomItemBean item, ClassifyViewHolder classifyViewHolder) {
        clearHolder(classifyViewHolder);
        if (item != null) {
            imageLoader.displayImage(item.getShowImg(), classifyViewHolder.imageView);

            classifyViewHolder.nameView.setText(item.getTypeName());
            classifyViewHolder.detailView.setText(item.getBookNames());
            classifyViewHolder.imageView.setFocusable(false);
            classifyViewHolder.imageView.setEnabled(false);

            classifyViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = item.getType();//1书籍，2专题
                    item.getIsHot();//是否是热门
                    String typeName = item.getTypeName();
                    String typeId = item.getTypeId();

                    // Example: type "1" with typeId "7" starts BookstoreCategoryDirecActivity with
                    // bookTypeId "7", the type name as title and listType "20". An empty or null
                    // type matches neither branch.
                    if (!TextUtils.isEmpty(type) && type.equals("1")) {
                        Intent intent = new Intent(activity, BookstoreCategoryDirecActivity.class);
                        intent.putExtra("bookTypeId", typeId);
                        intent.putExtra("title", typeName);
                        intent.putExtra("listType", "20");
                        activity.startActivity(intent);

                        IssActivity.showActivity(activity);
                    } else if (!TextUtils.isEmpty(type) && type.equals("2")) {
                        Intent intent = new Intent(activity, SpecialTopicActivity.class);
                        intent.putExtra("id", typeId);
                        intent.putExtra("title", typeName);
                        activity.startActivity(intent);
                        IssActivity.showActivity(activity);
                    }
                }
            });

        }
    }

    /**
     * Always ends with notifyDataSetChanged, so setItems(null, true) empties the list on screen
     * and setItems(list, false) appends after the current cards.
     */
    public void setItems(List<ClassifyRecomItemBean> items, boolean rewrite) {
        if (rewrite) {
            this.items.clear();
        }

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClassifyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored; every card uses item_classify_more.
     */
    public ClassifyViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View rootView = View.inflate(activity, R.layout.item_classify_more, null);
        return new ClassifyViewHolder(rootView);
    }

    /**
     * Holds the card's image, the type name text, the book names text and the clickable layout,
     * looked up once per inflated card.
     */
    public class ClassifyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView detailView;
        private View layout;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageview_for_ll1);
            this.nameView = (TextView) itemView.findViewById(R.id.textview1_for_ll1);
            this.detailView = (TextView) itemView.findViewById(R.id.textview2_for_ll1);
            this.layout = itemView.findViewById(R.id.layout_for_ll1);
        }
    }
}

/*
 * A horizontally scrolling tab strip that builds one child view per adapter item inside a
 * FrameLayout, with a grey indicator view drawn beneath the row of items. Setting an adapter
 * registers an observer, so each data change rebuilds every item from the cache and resets the
 * selection to the first item. Clicking an item animates the indicator from the selected item to
 * the clicked one, scrolls that item's left edge to the view's left, records the selection and
 * reports it to the listener; optional arrow images fling the strip left or right.
 */
package com.tormedex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dz.mfxsydb.R;

public class NavigationHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {
    private BaseAdapter adapter;
    private DataSetObserver observer;
    /**
     * Position the indicator animates from; set by item clicks and reset to 0 on each rebuild.
     */
    private int selectedIndex;
    private View indicatorView;
    private FrameLayout contentLayout;
    /**
     * Item views keyed by adapter position, handed back to getView as convertView and used to map
     * a clicked view to its position.
     */
    private SparseArray<View> viewCache;
    private OnItemClickListener itemClickListener;
    private ImageView leftArrow, rightArrow;
    /**
     * Size of the first item measured with no limits; once both are non-zero they are not measured
     * again, and itemHeight sets the indicator's height.
     */
    int itemWidth = 0, itemHeight = 0;

    public NavigationHorizontalScrollView(Context context) {
        super(context);
        initLayout();
    }

    public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public NavigationHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * Scale is relative to the indicator's laid-out width: item widths 150 and 300 on a 210 px
     * indicator give 150/210 ≈ 0.71 to 300/210 ≈ 1.43. The pivot at x 0 makes it stretch from its
     * left edge.
     */
    private Animation createScaleAnimation(int oldIndex, int newIndex) {
        float fromWidth = getItemView(oldIndex).getWidth(), toWidth = getItemView(newIndex).getWidth();
        float fromScaleX = fromWidth / indicatorView.getWidth();
        float toScaleX = toWidth / indicatorView.getWidth();

        return new ScaleAnimation(fromScaleX, toScaleX, 1f, 1f, ScaleAnimation.ABSOLUTE, 0f, ScaleAnimation.ABSOLUTE, 0f);
    }

    /**
     * Moves between the two items' left offsets within the row; the indicator's own layout stays
     * at x 0, so these offsets work as absolute positions.
     */
    private Animation createTranslateAnimation(int oldIndex, int newIndex) {
        return new TranslateAnimation(getItemView(oldIndex).getLeft(), getItemView(newIndex).getLeft(), 0, 0);
    }

    /**
     * A scroll view holds one direct child, so all content goes into this FrameLayout and
     * buildItems swaps only its children.
     */
    private void initLayout() {
        contentLayout = new FrameLayout(getContext());
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(contentLayout);

        viewCache = new SparseArray<View>();
    }

    /**
     * Runs on every adapter change. It clears the content layout, does nothing more when there is
     * no adapter or no item, and otherwise adds a fresh indicator and row to it.
     */
    private void buildItems() {
        contentLayout.removeAllViews();
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }

        LinearLayout linearLayout = new LinearLayout(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // The old row was only detached from the FrameLayout and still holds its children, so
            // a reused view must be removed from it; adding a view that already has a parent
            // throws.
            View v = adapter.getView(i, viewCache.get(i), this);
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            v.setOnClickListener(this);
            viewCache.put(i, v);
            linearLayout.addView(viewCache.get(i));
            // Only the first item is measured, unconstrained, and its height becomes the
            // indicator's height.
            if (itemWidth == 0 || itemHeight == 0) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = v.getMeasuredHeight();
                itemWidth = v.getMeasuredWidth();
            }
        }

        // The indicator starts 210 px wide and one item tall; the scale animation stretches it to
        // each item's width relative to that.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(210, itemHeight);

        indicatorView = new View(getContext());
        indicatorView.setBackgroundColor(getResources().getColor(R.color.color_grey));
        // Added before the row, so the FrameLayout draws it underneath the items.
        contentLayout.addView(indicatorView, layoutParams);
        contentLayout.addView(linearLayout);
    }

    /**
     * Either arrow may be null; each given arrow sends its clicks to onClick.
     */
    public void setArrows(ImageView left, ImageView right) {
        leftArrow = left;
        rightArrow = right;

        if (leftArrow != null) {
            leftArrow.setOnClickListener(this);
        }
        if (rightArrow != null) {
            rightArrow.setOnClickListener(this);
        }
    }

    private View getItemView(int index) {
        return viewCache.get(index);
    }

    /**
     * right becomes the right edge of the visible area (offset + extent); it equals the extent only
     * when the strip sits at the far left.
     */
    @Override
    public void onClick(View v) {
        int right = computeHorizontalScrollOffset();
        int extent = computeHorizontalScrollExtent();
        right += extent;
        int range = computeHorizontalScrollRange();
        if (leftArrow != null && v.getId() == leftArrow.getId()) {//点击左边滚动箭头
            // At offset 0 right equals extent, so a left tap at the far left does nothing;
            // otherwise it flings left at 1600 px/s.
            if (right != extent) {
                fling(-1 * 1600);
            }
        } else if (rightArrow != null && v.getId() == rightArrow.getId()) {//点击右边滚动箭头
            // A right tap flings only while content remains past the visible right edge.
            if (right < range) {
                fling(1600);
            }
        } else if (itemClickListener != null) {
            // Keys run 0..n-1 in order, so the SparseArray index found by identity equals the
            // adapter position.
            int index = viewCache.indexOfValue(v);
            // Must run before selectedIndex changes, since animateToItem reads it as the starting
            // item.
            animateToItem(index);
            smoothScrollTo(getItemView(index).getLeft(), 0);
            selectedIndex = index;
            itemClickListener.onItemSelected(index);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateArrows();
    }

    private void updateArrows() {
        int right = computeHorizontalScrollOffset();
        int extent = computeHorizontalScrollExtent();
        right = right + extent;
        int range = computeHorizontalScrollRange();
        // Both arrows are shown while the visible area is away from both ends, e.g. offset 100,
        // extent 400, range 1000 gives right 500; at either end their visibility is left
        // unchanged.
        if (right > extent && right < range) {
            if (leftArrow != null) {
                leftArrow.setVisibility(View.VISIBLE);
            }
            if (rightArrow != null) {
                rightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null adapter is ignored. Each call moves the observer from the previous adapter to this
     * one and drops the previous adapter's cached views; every change resets the selection to 0
     * and rebuilds the items.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(observer);
                viewCache.clear();
            }
            this.adapter = adapter;
            // The observer is kept in a field so the next setAdapter can unregister it from this
            // adapter.
            this.adapter.registerDataSetObserver(observer = new DataSetObserver() {
                public void onChanged() {
                    selectedIndex = 0;
                    buildItems();
                    super.onChanged();
                }
            });
            // Notifying at once runs the observer, building the items for the new adapter.
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 指示条从当前选中项移动到新选中项
     *
     * @param newIndex
     */
    private void animateToItem(int newIndex) {
        // true makes the set's interpolator apply to both child animations.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(createScaleAnimation(selectedIndex, newIndex));
        animationSet.addAnimation(createTranslateAnimation(selectedIndex, newIndex));
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keeps the indicator at the end scale and position after the animation; its layout stays
        // at x 0, which is why the next animation starts from the old item's left offset.
        animationSet.setFillAfter(true);
        animationSet.setDuration(300);
        indicatorView.startAnimation(animationSet);
        invalidate();
    }

    /**
     * Receives the adapter position of the clicked item.
     */
    public interface OnItemClickListener {
        void onItemSelected(int position);
    }
}

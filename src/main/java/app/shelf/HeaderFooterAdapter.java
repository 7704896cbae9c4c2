/*
 * Wraps another RecyclerView adapter and places fixed header views before its items and footer
 * views after them. Positions split into headers, then inner items shifted by the header count,
 * then footers. getItemViewType hands each header and footer its own key as the view type.
 * onCreateViewHolder uses that key to find the stored view and wrap it, and onBindViewHolder
 * passes only inner positions to the inner adapter. Adding or removing a header or footer redraws
 * the whole list.
 */
package app.shelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import util.SparseViewArray;

/**
 * 支持header和footer的Adapter
 */

public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;

    protected T innerAdapter;
    protected SparseViewArray<View> headers = new SparseViewArray<>();
    protected SparseViewArray<View> footers = new SparseViewArray<>();
    /**
     * Static counters shared by every instance: each added header or footer takes the next key,
     * which is also its view type, so inner view types must not fall among these keys.
     */
    private static int headerKeyBase = 10000000;
    private static int footerKeyBase = 20000000;

    public HeaderFooterAdapter(Context context, T innerAdapter){
        this.context = context;
        this.innerAdapter = innerAdapter;
    }

    public T getInnerAdapter(){
        return this.innerAdapter;
    }

    public void addHeader(View header) {
        headers.put(headerKeyBase++, header);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getInnerCount(){
        return this.innerAdapter.getItemCount();
    }

    public void removeHeader(View header) {
        int pos = headers.indexOfValue(header);
        if (pos >= 0) {
            headers.removeAt(pos);
            notifyDataSetChanged();
        }
    }

    public void addFooter(View footer) {
        footers.put(footerKeyBase++, footer);
        notifyDataSetChanged();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public void removeFooter(View footer) {
        int pos = footers.indexOfValue(footer);
        if (pos >= 0) {
            footers.removeAt(pos);
            notifyDataSetChanged();
        }
    }

    protected boolean isHeaderType(int viewType) {
        return this.headers.indexOfKey(viewType) >= 0;
    }

    protected boolean isHeaderPosition(int position){
        return position < getHeaderCount();
    }

    protected boolean isFooterType(int viewType) {
        return this.footers.indexOfKey(viewType) >= 0;
    }

    protected boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getInnerCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getInnerCount() + getFooterCount();
    }

    /**
     * Example: 2 headers, 5 inner items and 1 footer give 8 positions; 0 and 1 are headers, 2 to 6
     * are inner items 0 to 4, and 7 is footer 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headers.keyAt(position);
        } else if (isFooterPosition(position)) {
            int footerPosition = position - getHeaderCount() - getInnerCount();
            return footers.keyAt(footerPosition);
        } else {
            return innerAdapter.getItemViewType(position - getHeaderCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (isHeaderType(viewType)) {
            int index = headers.indexOfKey(viewType);
            holder = wrapHolder(headers.valueAt(index));
        } else if (isFooterType(viewType)) {
            int index = footers.indexOfKey(viewType);
            holder = wrapHolder(footers.valueAt(index));
        } else {
            holder = innerAdapter.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    /**
     * RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the stored header
     * or footer view itself.
     */
    private RecyclerView.ViewHolder wrapHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as they were added, with no binding step.
        if (isHeaderPosition(position)) {
            // do nothing
        } else if (isFooterPosition(position)) {
            // do nothing
        } else {
            int innerPos = position - getHeaderCount();
            innerAdapter.onBindViewHolder(holder, innerPos);
        }
    }

}

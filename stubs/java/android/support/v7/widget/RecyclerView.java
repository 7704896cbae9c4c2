/* Replaces the support library RecyclerView (not available) with a small ListView-based one. */
package android.support.v7.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A ListView standing in for the support library's RecyclerView, showing the Adapter through a
 * private BaseAdapter bridge; it needs no LayoutManager, while the library's RecyclerView lays out
 * nothing without one.
 */
public class RecyclerView extends ListView {

    private static final int MAX_VIEW_TYPES = 8;

    private Adapter<?> recyclerAdapter;
    private Bridge bridge;

    public RecyclerView(Context context) {
        super(context);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDivider(null);
        setDividerHeight(0);
    }

    public void setAdapter(Adapter adapter) {
        if (recyclerAdapter != null && bridge != null) {
            recyclerAdapter.bridges.remove(bridge);
        }
        recyclerAdapter = adapter;
        if (adapter == null) {
            bridge = null;
            super.setAdapter(null);
            return;
        }
        bridge = new Bridge(adapter);
        adapter.bridges.add(bridge);
        super.setAdapter(bridge);
    }

    /** Presents a RecyclerView.Adapter to ListView. */
    private static class Bridge extends BaseAdapter {

        private final Adapter<ViewHolder> adapter;
        private final Map<Integer, Integer> typeIndexes = new HashMap<Integer, Integer>();
        private final WeakHashMap<View, ViewHolder> holders = new WeakHashMap<View, ViewHolder>();

        @SuppressWarnings("unchecked")
        Bridge(Adapter<?> adapter) {
            this.adapter = (Adapter<ViewHolder>) adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView keeps a fixed count of view types, so only the first 8 distinct adapter
            // types get a slot; later ones return ITEM_VIEW_TYPE_IGNORE and are never recycled,
            // unlike the library's RecyclerView, which has no such limit.
            return MAX_VIEW_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            int type = adapter.getItemViewType(position);
            Integer index = typeIndexes.get(type);
            if (index == null) {
                if (typeIndexes.size() >= MAX_VIEW_TYPES) {
                    return AdapterView.ITEM_VIEW_TYPE_IGNORE;
                }
                index = typeIndexes.size();
                typeIndexes.put(type, index);
            }
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
                holders.put(holder.itemView, holder);
            }
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {

        private final List<BaseAdapter> bridges = new CopyOnWriteArrayList<BaseAdapter>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            // Off the main thread the notice is posted to the main looper and arrives later,
            // whereas the library's Adapter notifies its observers at once on the calling thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyBridges();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyBridges();
                    }
                });
            }
        }

        private void notifyBridges() {
            for (BaseAdapter bridge : bridges) {
                bridge.notifyDataSetChanged();
            }
        }
    }

    public static abstract class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Whether the rows go on past the edge in that direction (negative: up, positive: down). */
    @Override
    public boolean canScrollVertically(int direction) {
        return canScrollList(direction);
    }

    private final List<OnScrollListener> scrollListeners = new CopyOnWriteArrayList<OnScrollListener>();

    /** Calls the listener's onScrolled (with 0, 0: no distances here) after each scroll and layout. */
    public void addOnScrollListener(OnScrollListener listener) {
        if (scrollListeners.isEmpty()) {
            setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    for (OnScrollListener l : scrollListeners) {
                        l.onScrolled(RecyclerView.this, 0, 0);
                    }
                }
            });
        }
        scrollListeners.add(listener);
    }

    public static abstract class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}

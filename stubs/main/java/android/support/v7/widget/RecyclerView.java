package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for recyclerview-v7 (not served by any registry): a scrolling row holding a view for every item of the
 * adapter, each bound once and bound again when the data changes. Only the members the app calls.
 */
public class RecyclerView extends HorizontalScrollView {
    final LinearLayout mRow;
    private Adapter mAdapter;
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    public void setLayoutManager(LayoutManager layout) {
        layout.mRecyclerView = this;
        mRow.setOrientation(layout.getOrientation());
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // A null adapter throws here, whereas the real RecyclerView accepts null in setAdapter.
        adapter.mRecyclerView = this;
        mRow.removeAllViews();
        mHolders.clear();
        rebind();
    }

    @SuppressWarnings("unchecked")
    void rebind() {
        // Every item gets its own holder, and all of them are bound again on each change, unlike
        // the real RecyclerView, which binds only visible items and recycles views; viewType is
        // always 0 here.
        int count = mAdapter.getItemCount();
        while (mHolders.size() < count) {
            ViewHolder holder = mAdapter.onCreateViewHolder(mRow, 0);
            mHolders.add(holder);
            mRow.addView(holder.itemView);
        }
        while (mHolders.size() > count) {
            mHolders.remove(mHolders.size() - 1);
            mRow.removeViewAt(mRow.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            mAdapter.onBindViewHolder(mHolders.get(i), i);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (position >= 0 && position < mHolders.size()) {
            mAdapter.onBindViewHolder(mHolders.get(position), position);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.rebind();
            }
        }

        public final void notifyItemChanged(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.rebind(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        abstract int getOrientation();
    }
}

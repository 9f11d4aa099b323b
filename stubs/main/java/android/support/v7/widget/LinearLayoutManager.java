package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for recyclerview-v7's LinearLayoutManager (not served by any registry): the orientation of the row and
 * scrolling to an item.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;
    private int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        if (mRecyclerView != null) {
            mRecyclerView.mRow.setOrientation(orientation);
        }
    }

    @Override
    int getOrientation() {
        return mOrientation;
    }

    /**
     * Scrolls only sideways, to the child's left edge, even when the row is vertical, unlike the
     * real LinearLayoutManager, which scrolls along its own orientation.
     */
    public void scrollToPosition(final int position) {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < mRecyclerView.mRow.getChildCount()) {
                    View child = mRecyclerView.mRow.getChildAt(position);
                    mRecyclerView.scrollTo(child.getLeft(), 0);
                }
            }
        });
    }
}

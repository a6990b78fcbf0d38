/*
 * Asks a registered listener for more data each time a downward scroll leaves the adapter's last
 * item visible, so a list can fetch its next page.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView that asks for more data when it is scrolled to its last item. */
public class LoadRecyclerView extends RecyclerView {
    private OnLoadMoreListener listener;

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count, and only with a LinearLayoutManager and an adapter
                // set; any other layout manager never triggers loading.
                if (dy > 0 && listener != null && getLayoutManager() instanceof LinearLayoutManager
                        && getAdapter() != null) {
                    int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                    // This fires on every scroll event while the last item is in view, so the
                    // listener can be called many times for one page and has to ignore repeats
                    // itself. For example, with 10 items, last visible position 9 triggers it.
                    if (last == getAdapter().getItemCount() - 1) {
                        listener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setLoadingData(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

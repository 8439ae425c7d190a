/*
 * Adds paging to the pull-to-refresh layout: at inflation it puts a scroll listener on each direct
 * RecyclerView child, and loadMore turns reaching the bottom into at most one onLoadMore call at a
 * time. The loading flag is the shared gate: loadMore sets it, the owner clears it with
 * setLoading(false) once the page has been handled, and a pull refresh clears it before onRefresh
 * so paging starts over.
 */
package cn.qy.wyb.widget.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that also loads more: when its RecyclerView is scrolled up to the end,
 * onLoadMore runs once, and again only after setLoading(false).
 */
public class LSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface SwipeRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeRefreshListener swipeRefreshListener;
    private boolean loading;

    public LSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public LSwipeRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeRefreshListener(SwipeRefreshListener listener) {
        this.swipeRefreshListener = listener;
        // Replaces any OnRefreshListener set earlier; the lambda reads the field, so a later call
        // to this method changes both callbacks.
        setOnRefreshListener(() -> {
            // a refresh starts the paging again
            loading = false;
            swipeRefreshListener.onRefresh();
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The list is the layout's RecyclerView child (from XML).
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are searched, and only once inflation ends, so a RecyclerView
        // nested deeper or added in code gets no load-more listener.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                        // dy > 0 means the content moved toward its end, and
                        // canScrollVertically(1) false means nothing is left below; scrolling back
                        // up at the bottom therefore never loads.
                        if (dy > 0 && !rv.canScrollVertically(1)) {
                            loadMore();
                        }
                    }
                });
            }
        }
    }

    private void loadMore() {
        // A scroll at the bottom does nothing while a page is pending, while a pull refresh runs,
        // or before any listener is set.
        if (loading || isRefreshing() || swipeRefreshListener == null) {
            return;
        }
        loading = true;
        swipeRefreshListener.onLoadMore();
    }
}

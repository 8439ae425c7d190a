package cn.qy.wyb.widget.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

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
    private RecyclerView recyclerView;

    public LSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public LSwipeRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeRefreshListener(SwipeRefreshListener listener) {
        this.swipeRefreshListener = listener;
        setOnRefreshListener(() -> {
            if (swipeRefreshListener != null) {
                // a refresh starts the paging again
                loading = false;
                swipeRefreshListener.onRefresh();
            }
        });
        attachRecyclerView();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachRecyclerView();
    }

    private void attachRecyclerView() {
        if (recyclerView != null) {
            return;
        }
        recyclerView = findRecyclerView(this);
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (loading || isRefreshing() || swipeRefreshListener == null) {
            return;
        }
        loading = true;
        swipeRefreshListener.onLoadMore();
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Builds its RecyclerView in code in every constructor and fills the frame with it; the caller
 * supplies the adapter and an optional scroll-stop listener. The shared snap helper and layout
 * manager are read back when scrolling goes idle to find which page is centered and report its
 * position.
 */
package cn.qy.wyb.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal paging banner: a RecyclerView over the given adapter whose swipes settle on one
 * page (PagerSnapHelper); the scroll listener hears the page a swipe settled on.
 */
public class BannerLayout extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    public interface OnBannerItemScrollListener {
        void onBannerItemScrollStop(int position);
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnBannerItemScrollListener onBannerItemScrollListener;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Attaching the PagerSnapHelper makes flings and drags settle with one page aligned; it
        // throws if the RecyclerView already has a fling listener.
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Only the idle state means a settle finished; dragging and settling states fire
                // in between and are ignored, as is everything when no listener is set.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || onBannerItemScrollListener == null) {
                    return;
                }
                // findSnapView returns the child closest to the center, or null when no children
                // are laid out, such as with an empty adapter.
                View snapView = snapHelper.findSnapView(layoutManager);
                if (snapView != null) {
                    int position = layoutManager.getPosition(snapView);
                    if (position != RecyclerView.NO_POSITION) {
                        onBannerItemScrollListener.onBannerItemScrollStop(position);
                    }
                }
            }
        });
        // Match-parent params so the banner's size is whatever the layout gives the frame.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnBannerItemScrollListener(OnBannerItemScrollListener listener) {
        this.onBannerItemScrollListener = listener;
    }
}

/*
 * Lets BaseAdapter hand each row's binding to whichever callback the holder was built with;
 * BaseAdapter.onBindViewHolder calls bind with the row and its position, and clicks on the row
 * view go to the same callback.
 */
package cn.qy.wyb.widget.Recycler;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that hands binding and row clicks to a callback: Callbacks gets the row's position
 * when binding, Callbacks2 does not. Views are looked up once by id and kept.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public interface Callbacks {
        void bind(BaseViewHolder holder, Object data, int position);

        void onItemClick(BaseViewHolder holder, View view, int position);
    }

    public interface Callbacks2 {
        void bind(BaseViewHolder holder, Object data);

        void onItemClick(BaseViewHolder holder, View view, int position);
    }

    private final SparseArray<View> views = new SparseArray<>();
    private Callbacks callbacks;
    private Callbacks2 callbacks2;

    public BaseViewHolder(View itemView, Callbacks callbacks) {
        super(itemView);
        this.callbacks = callbacks;
        itemView.setOnClickListener(this::onClick);
    }

    public BaseViewHolder(View itemView, Callbacks2 callbacks2) {
        super(itemView);
        this.callbacks2 = callbacks2;
        itemView.setOnClickListener(this::onClick);
    }

    private void onClick(View view) {
        // getAdapterPosition is NO_POSITION while the row is being removed or the adapter is
        // mid-update; such clicks are dropped.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Each constructor fills just one callback, so only one is ever set per holder; Callbacks
        // is checked first.
        if (callbacks != null) {
            callbacks.onItemClick(this, view, position);
        } else if (callbacks2 != null) {
            callbacks2.onItemClick(this, view, position);
        }
    }

    /**
     * Package-private so only BaseAdapter in this package drives binding.
     */
    void bind(Object data, int position) {
        if (callbacks != null) {
            callbacks.bind(this, data, position);
        } else if (callbacks2 != null) {
            callbacks2.bind(this, data);
        }
    }

    public View getView(int id) {
        View view = views.get(id);
        // A missing id also caches null, so findViewById repeats for that id on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }
}

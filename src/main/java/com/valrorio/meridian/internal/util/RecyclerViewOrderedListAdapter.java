package com.valrorio.meridian.internal.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of items kept in {@link #compare} order (items that compare equal stay in the order they were
 * added), each shown in a row inflated from one layout and filled by {@link #bindView}.
 */
public abstract class RecyclerViewOrderedListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Class<T> itemClass;
    private final int itemLayout;
    private final List<T> items = new ArrayList<>();

    protected RecyclerViewOrderedListAdapter(Class<T> itemClass, @LayoutRes int itemLayout) {
        this.itemClass = itemClass;
        this.itemLayout = itemLayout;
    }

    protected abstract void bindView(View itemView, T item);

    /** The order of the rows; by default, the order the items were added in. */
    public int compare(T left, T right) {
        return 0;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void add(T item) {
        int at = items.size();
        while (at > 0 && compare(items.get(at - 1), item) > 0) {
            at--;
        }
        items.add(at, itemClass.cast(item));
        notifyItemInserted(at);
    }

    public void addAll(Collection<T> newItems) {
        for (T item : newItems) {
            add(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindView(holder.itemView, items.get(position));
    }
}

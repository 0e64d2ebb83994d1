/*
 * A generic RecyclerView adapter that inflates the same layout resource for every row and hands
 * each bind to the subclass's onBindItem with the row position and its list element.
 * onCreateViewHolder delegates to newViewHolder. onBindViewHolder casts to the inner ViewHolder,
 * then goes through bindItemHolder and ViewHolder.bind to onBindItem. The public items list is
 * read on every count and bind, and a null list counts as zero rows.
 */
package com.velvabex.app.fitness.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    public List<T> items;
    private int layoutRes;

    public BaseRecyclerAdapter(List<T> containers, int layoutRes) {
        this.items = containers;
        this.layoutRes = layoutRes;
    }

    protected abstract void onBindItem(ViewHolder holder, int position, T item);

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches row views itself; passing parent
        // still lets the inflater build layout params from the row's root attributes.
        View itemView = layoutInflater.inflate(layoutRes, parent, false);

        return new ViewHolder(itemView);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = newViewHolder(parent, viewType);
        return holder;
    }

    public void bindItemHolder(ViewHolder holder, int position) {
        // The list has no null check here: getItemCount returns 0 for a null list, so RecyclerView
        // never asks to bind in that case.
        holder.bind(holder, position, items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns what newViewHolder builds, and
        // that method's return type is this inner ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        bindItemHolder(viewHolder, position);
    }

    /**
     * This is an inner, non-static class, so bind can reach the enclosing adapter's onBindItem.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        void bind(ViewHolder holder, int position, T data) {
            onBindItem(holder, position, data);
        }
    }
}

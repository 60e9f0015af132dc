/*
 * Abstract RecyclerView adapter base that holds an ordered list of strings; subclasses supply the
 * view holders and binding. Every mutator ends with notifyDataSetChanged. Stable ids are on, and
 * an item's id is its string's hashCode, so equal strings share an id.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class StringListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private ArrayList<String> items = new ArrayList<>();

    public StringListAdapter() {
        // Set in the constructor because RecyclerView rejects changing stable ids once the adapter
        // has observers.
        setHasStableIds(true);
    }

    public void addItem(String item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(int index, String item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void addItems(Collection<? extends String> collection) {
        // A null collection is ignored, and no notification is sent.
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void addItems(String... items) {
        addItems(Arrays.asList(items));
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(String item) {
        // Removes only the first equal string; later duplicates stay.
        items.remove(item);
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Two "cat" entries both get "cat".hashCode() as their id.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

package com.nordaza.code.activity.homework.view.recycler.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the adapters whose list shows content rows, possibly closed by a load-more footer
 * (ViewUtils.isAtBottom measures only lists with such an adapter).
 */
public abstract class ContentAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}

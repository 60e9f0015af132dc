/*
 * Shows a RecyclerView of books in which one row is checked. setBooks copies the list and
 * preselects the row whose id matches NetBookModel.getBookId(), falling back to row 0, then
 * reports that row to the listener. A row click moves the selection, reports it and rebinds all
 * rows. selectedIndex is shared by setBooks, the click handler and binding, which picks each row's
 * check icon by comparing its position with it.
 */
package com.nordaza.code.activity.newhomework.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class BookChooseAdapter extends RecyclerView.Adapter{

    private Activity activity = null;
    private List<NetBookModel> books = new ArrayList<>();
    private OnBookSelectedListener listener = null;


    /**
     * Null or empty input leaves an empty list, keeps the previous selectedIndex and skips the
     * listener. No notify method is called here.
     */
    public void setBooks(List<NetBookModel> books) {
        this.books = new ArrayList<>();
        if (!CheckUtil.isEmpty(books)) {
            this.books.addAll(books);
            selectedIndex = 0;
            for (int i = 0; i < this.books.size(); i++) {
                // Ids are compared as strings against getBookId() turned into text. For example,
                // ids "3", "7", "9" with getBookId() 7 give selectedIndex 1.
                if (this.books.get(i).getId().compareTo(NetBookModel.getBookId()+"") == 0) {
                    selectedIndex = i;
                    break;
                }
            }
            if (!CheckUtil.isEmpty(listener)) {
                listener.onBookSelected(selectedIndex);
            }
        }
    }

    /**
     * Index of the checked row. It is written by setBooks and by row clicks and read in
     * bindViewHolder.
     */
    private int selectedIndex = 0;
    public BookChooseAdapter(Activity activity, OnBookSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout = null;
        public TextView titleView = null;
        public ImageView checkIcon = null;
        /**
         * This is the position last bound to the holder, set in bindViewHolder so that a click
         * reports the row this recycled holder currently shows.
         */
        public int position = 0;

        public BookViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.homework_choosebook_item_lay);
            titleView = (TextView) itemView.findViewById(R.id.homework_choosebook_item_test);
            checkIcon = (ImageView) itemView.findViewById(R.id.homework_choosebook_item_choose);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a click changes nothing, not even the checkmark.
                    if (!CheckUtil.isEmpty(listener)) {
                        selectedIndex = position;
                        listener.onBookSelected(position);
                        // A full refresh lets the previously checked row switch to the unselected
                        // icon while the clicked row gets the selected one.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BookViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_homework_book_choose_adapter, parent, false);
        BookViewHolder viewHolder = new BookViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BookViewHolder)holder, position);
    }

    public void bindViewHolder(BookViewHolder holder, final int pos) {
        holder.position = pos;

        if (!CheckUtil.isEmpty(books)) {
            holder.titleView.setText(books.get(pos).getName());
            if (pos == selectedIndex) {
                holder.checkIcon.setImageResource(R.mipmap.icon_pay_select);
            } else {
                holder.checkIcon.setImageResource(R.mipmap.icon_pay_noselect);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 until setBooks has been given a non-empty list.
        return !CheckUtil.isEmpty(books) ? books.size() : 0;
    }

    public interface OnBookSelectedListener {
        public void onBookSelected(int position);
    }
}

/*
 * Shows one row per reading level, and each row holds a describe text and a two-column grid of
 * that level's books. The outer adapter keeps its own copy of the levels passed to setLevels, and
 * refresh must be called afterwards for the list to redraw. On each bind a fresh
 * ReadBookShelfAdapter is built for the level's books, and its book taps are relayed to the
 * LevelBookListener as onBookSelected.
 */
package com.nordaza.code.activity.newread.adapter;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaza.code.model.model.LevelReadBook;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class LevelReadBookAdapter extends RecyclerView.Adapter<LevelReadBookAdapter.LevelReadBookViewHolder> {

    private Activity activity;
    private List<LevelReadBook> levels = new ArrayList<>();
    private LevelBookListener listener;

    /**
     * Callback for the host screen; onBookSelected receives a book tapped in any level's inner
     * grid.
     */
    public interface LevelBookListener {
        void onBookSelected(NewReadBook book);

        void onLevelSelected(int column);
    }

    public LevelReadBookAdapter(Activity activity, LevelBookListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Replaces the list with a new copy, so null or empty input leaves zero levels. It does not
     * notify the view, so call refresh afterwards.
     */
    public void setLevels(List<LevelReadBook> levels) {
        this.levels = new ArrayList<>();
        if (!CheckUtil.isEmpty(levels)) {
            this.levels.addAll(levels);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public LevelReadBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View levelBookView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_read_bookself_adapter_item, parent, false);
        LevelReadBookViewHolder holder = new LevelReadBookViewHolder(levelBookView);
        return holder;
    }

    @Override
    public void onBindViewHolder(LevelReadBookViewHolder holder, int position) {
        holder.position = position;
        LevelReadBook levelReadBook = levels.get(position);
        Log.i("levelReadBook  ==" + levelReadBook.getLevelName());
        // set describe
        if (!CheckUtil.isEmpty(levelReadBook.getLevelDescribe())) {
            holder.describeText.setText(levelReadBook.getLevelDescribe());
        } else {
            // Fixed fallback text used when the level has no description.
            holder.describeText.setText("推荐一年级使用");
        }
        // set recyclerview
        List<NewReadBook> books = levelReadBook.getList();
        Log.i("ReadBook  ==" + books);
        // A level with no books clears the inner adapter, so a recycled holder shows no books.
        if (!CheckUtil.isEmpty(levelReadBook.getList())) {
            holder.bookAdapter = null;
            // A new inner adapter on every bind means a recycled holder never keeps the previous
            // level's books; the tap is relayed only when a listener was given.
            holder.bookAdapter = new ReadBookShelfAdapter(activity, new ReadBookShelfAdapter.ShelfBookClickListener() {
                @Override
                public void onBookClick(NewReadBook book) {
                    if (!CheckUtil.isEmpty(listener)) {
                        listener.onBookSelected(book);
                    }
                }
            });
            holder.bookAdapter.setBooks(books);
            holder.bookRecycler.setAdapter(holder.bookAdapter);
        } else {
            holder.bookAdapter = null;
            holder.bookRecycler.setAdapter(null);
        }

    }

    @Override
    public int getItemCount() {
        // setLevels always leaves a list, so this is zero only when no levels were given.
        return !CheckUtil.isEmpty(levels) ? levels.size() : 0;
    }

    public class LevelReadBookViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, describeText;
        public RecyclerView bookRecycler;

        /**
         * Position of the last bound row; -1 until onBindViewHolder runs.
         */
        public int position = -1;

        public ReadBookShelfAdapter bookAdapter = null;

        public LevelReadBookViewHolder(View itemView) {
            super(itemView);
            describeText = (TextView) itemView.findViewById(R.id.new_read_bookslef_read_level);
            bookRecycler = (RecyclerView) itemView.findViewById(R.id.new_read_bookself_item_recyclerview);
            bookRecycler.setItemAnimator(new DefaultItemAnimator());
            // The inner grid shows two books per row; the layout manager is set once per holder,
            // while the adapter is replaced on each bind.
            bookRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
        }
    }
}

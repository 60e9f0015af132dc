/*
 * Drives a vertical list of reading levels. Each row carries a title bar, a more button and a
 * nested three-column grid of books filled by BookListAdapter. An optional header title takes row
 * 0 and pushes every level down by one, so getItemCount and bindLevelHolder both allow for it.
 * setLevels replaces the shared levels list. Binding then builds a fresh BookListAdapter per row,
 * and its book clicks, like the more button, go to the LevelDetailListener given at construction.
 */
package com.nordaza.code.activity.newread.adapter;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.model.LevelReadBook;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class LevelDetailAdapter extends RecyclerView.Adapter {
    private Activity activity = null;
    private List<LevelReadBook> levels = new ArrayList<>();
    String sectionTitle;
    private String headerTitle = "";
    private LevelDetailListener listener;

    public LevelDetailAdapter(Activity activity, String headerTitle, LevelDetailListener listener) {
        this.activity = activity;
        this.headerTitle = headerTitle;
        this.listener = listener;
    }

    /**
     * Neither branch notifies RecyclerView, so the caller has to trigger a redraw after changing
     * levels.
     */
    public void setLevels(List<LevelReadBook> levels) {
        if (!CheckUtil.isEmpty(levels)) {
            this.levels.clear();
            this.levels.addAll(levels);
        }else{
            this.levels.clear();
        }
    }

    public LevelViewHolder createLevelHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.new_read_level_detail_item_layout, parent, false);
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        LevelViewHolder viewHolder = new LevelViewHolder(view);
        return viewHolder;

    }

    /**
     * Example with headerTitle set and two levels: position 0 shows only the header, and positions
     * 1 and 2 show levels[0] and levels[1]. Without a header, position n maps straight to
     * levels[n].
     */
    public void bindLevelHolder(LevelViewHolder holder, final int position) {
        holder.position = position;
        if (position == 0 && !CheckUtil.isEmpty(headerTitle)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(headerTitle);
            holder.moreTitleBar.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText("");
            holder.moreTitleBar.setVisibility(View.VISIBLE);
            // the header row, when present, shifts the level index by one
            int index = position;
            if (!CheckUtil.isEmpty(headerTitle)) {
                index = position - 1;
            }
            LevelReadBook level = levels.get(index);
            if (!CheckUtil.isEmpty(level.getLevelName())) {
                holder.bookTitleView.setText(level.getLevelName());
            } else {
                holder.bookTitleView.setText("");
            }
            // holder.position now holds the level index rather than the adapter position, so
            // onMoreClick reports which level was tapped. On the header row it stays 0, but the
            // more bar is hidden there.
            holder.position = index;
            // The more button shows only when a level has more than three books, because the
            // nested adapter displays at most three.
            if (!CheckUtil.isEmpty(levels.get(index).getList()) && levels.get(index).getList().size() > 3) {
                holder.moreLayout.setVisibility(View.VISIBLE);
            } else {
                holder.moreLayout.setVisibility(View.GONE);
            }
            if (!CheckUtil.isEmpty(levels.get(index).getList())) {
                // A new nested adapter is made on every bind, and it passes each book click on to
                // this adapter's listener.
                holder.bookAdapter = new BookListAdapter(activity, new BookListAdapter.BookClickListener() {
                    @Override
                    public void onBookClick(NewReadBook book) {
                        if (!CheckUtil.isEmpty(listener)) {
                            listener.onBookClick(book);
                        }
                    }
                });
                holder.bookAdapter.refresh();
                holder.bookRecycle.setAdapter(holder.bookAdapter);
                // setBooks copies this level's list into the nested adapter and notifies it, after
                // the adapter is attached to the grid.
                holder.bookAdapter.setBooks(levels.get(index).getList());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLevelHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLevelHolder((LevelViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        // The header row counts even when levels is empty. Example: header "A" with four levels
        // gives 5, and no header with no levels gives 0.
        if (!CheckUtil.isEmpty(levels) || !CheckUtil.isEmpty(headerTitle)) {
            if (!CheckUtil.isEmpty(headerTitle)) {
                itemCount = 1;
            }
            itemCount += levels.size();
        }
        return itemCount;
    }

    class LevelViewHolder extends RecyclerView.ViewHolder {
        public int position = -1;
        public BookListAdapter bookAdapter = null;
        public TextView titleView;
        public RelativeLayout moreTitleBar;
        public LinearLayout bookLayout;
        public TextView bookTitleView;
        public LinearLayout moreLayout;
        public XRecyclerView bookRecycle;

        public LevelViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.new_read_level_detail_title_tv);
            moreTitleBar = (RelativeLayout) itemView.findViewById(R.id.more_titlebar);
            bookLayout = (LinearLayout) itemView.findViewById(R.id.read_more_book_layout);
            bookTitleView = (TextView) itemView.findViewById(R.id.read_more_book_title);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.read_more_book_more);
            bookRecycle = (XRecyclerView) itemView.findViewById(R.id.read_more_book_recycle);
            bookRecycle.setItemAnimator(new DefaultItemAnimator());
            // Three columns match BookListAdapter's cap of three items, so each level shows a
            // single row of books.
            bookRecycle.setLayoutManager(new GridLayoutManager(activity, 3));
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(listener)) {
                        // Sends the level index stored at bind time, not the row's adapter
                        // position.
                        listener.onMoreClick(position);
                    }
                }
            });
        }
    }

    public interface LevelDetailListener {
        void onMoreClick(int position);

        void onBookClick(NewReadBook book);
    }
}

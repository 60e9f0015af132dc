/*
 * Shows a book list as a grid of two books per row, filling rows through LoadingBaseAdapter's
 * createView and bindView. Row r holds books 2r and 2r+1. setBooks copies the given list, and
 * bindRow fills the left and right halves of a row, caching a view holder for each half as a tag
 * on the row view. Tapping a book reports its index in the full list to the BookClickListener.
 */
package com.nordaza.code.activity.study.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择书籍的适配器，每行显示两本书
 */
public class ChooseBookAdapter extends LoadingBaseAdapter {

    private BaseActivity activity = null;
    private BookClickListener clickListener = null;
    private ArrayList<NetBookModel> books = new ArrayList<NetBookModel>();

    public ChooseBookAdapter(BaseActivity activity, BookClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    /**
     * Replaces the contents rather than keeping the caller's list; a null or empty argument leaves
     * the adapter empty.
     */
    public void setBooks(List<NetBookModel> books) {
        this.books.clear();
        if (!CheckUtil.isEmpty(books))
            this.books.addAll(books);
        this.notifyDataSetChanged();
    }

    @Override
    public View createView() {
        return View.inflate(activity, R.layout.study_choosebook_adapter, null);
    }

    @Override
    public void bindView(int pos, View convertView, ViewGroup parent) {
        // Slot 0 is the left half and slot 1 the right, matching index % 2 in bindRow.
        View[] bookItems = new View[]{convertView.findViewById(R.id.book_left_item), convertView.findViewById(R.id.book_right_item)};
        bindRow(pos, bookItems, convertView);
    }

    private void bindRow(int row, View[] items, View view) {
        BookViewHolder holder = null;
        // Walks the two book indexes of this row, stopping early when the list runs out; with 5
        // books, row 2 covers indexes 4 and 5, index 4 is the last of an odd count so the right
        // half is hidden, and index 5 returns.
        int index = row * 2;
        for (; index <= row * 2 + 1; index++) {
            if (index >= books.size()) {
                return;
            }
            if (index == books.size() - 1 && books.size() % 2 == 1) {
                items[1].setVisibility(View.INVISIBLE);
            } else {
                items[1].setVisibility(View.VISIBLE);
            }
            // Holders are stored under two tag keys offset by the column, so each half of a
            // recycled row reuses its own views.
            if (!CheckUtil.isEmpty(view) && view.getTag(R.id.choose_book_item + index % 2) != null) {
                holder = (BookViewHolder) view.getTag(R.id.choose_book_item + index % 2);
            } else {
                holder = new BookViewHolder();
                holder.coverImage = (ImageView) items[index % 2].findViewById(R.id.choose_book_item_img);
                holder.itemLayout = (RelativeLayout) items[index % 2].findViewById(R.id.choose_book_item);
                holder.titleText = (TextView) items[index % 2].findViewById(R.id.choose_book_item_title);
                view.setTag(R.id.choose_book_item + index % 2, holder);
            }
            // The index in the full list rides on the clicked view's tag and is read back in
            // onClick, so a reused row reports the book it currently shows.
            holder.itemLayout.setTag(index);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CheckUtil.isEmpty(clickListener))
                        clickListener.onBookClick((int) view.getTag());
                }
            });
            // The cover URL is the server file base plus the book's photo path, with the default
            // book image as placeholder.
            if (!CheckUtil.isEmpty(books.get(index).photo)) {
                ImageLoading.getInstance().downLoadImage(holder.coverImage,
                        ServerConfig.getInstance().fileUrl + books.get(index).photo, R.mipmap.default_book_img, 0);
            }
            if (!CheckUtil.isEmpty(books.get(index).name)) {
                holder.titleText.setText(books.get(index).name);
            }
        }
    }

    @Override
    public int getCount() {
        // Rows are the book count divided by two, rounded up: 4 books give 2 rows, 5 give 3.
        return books.size() % 2 == 0 ? books.size() / 2 : books.size() / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        return position % 2 == 0 ? books.get(position * 2) : books.get(position * 2 + 1);
    }

    @Override
    public long getItemId(int position) {
        return position % 2 == 0 ? position * 2 : position * 2 + 1;
    }

    public static class BookViewHolder {
        public TextView titleText = null;
        public ImageView coverImage = null;
        public RelativeLayout itemLayout = null;
    }
}

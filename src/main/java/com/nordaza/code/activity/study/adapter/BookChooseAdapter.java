/*
 * Shows a flat list of books as a two-column RecyclerView. splitBooks deals even-indexed books
 * into leftBooks and odd-indexed books into rightBooks, and row N shows the Nth entry of each
 * column. Binding hides both cells and then reveals each side that has a book for that row. A
 * click turns the row and side back into the flat index (row*2 or row*2+1) before calling the
 * listener. splitBooks does not refresh the list itself, so the caller must notify the adapter
 * after calling it.
 */
package com.nordaza.code.activity.study.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class BookChooseAdapter extends RecyclerView.Adapter {

    public OnBookClickListener listener = null;
    public Context context = null;
    public List<NetBookModel> leftBooks = new ArrayList<NetBookModel>();
    public List<NetBookModel> rightBooks = new ArrayList<NetBookModel>();

    public BookChooseAdapter(Context con, OnBookClickListener mlistener) {
        this.context = con;
        this.listener = mlistener;
    }

    /**
     * Both lists are cleared first, so each call replaces the previous split. For example, five
     * books A..E give left [A, C, E] and right [B, D]: three rows, and the third row has no right
     * book. An empty list, or one that CheckUtil.isEmpty rejects, leaves both columns empty and
     * gives zero rows.
     */
    public void splitBooks(List<NetBookModel> selectedbookList) {
        leftBooks.clear();
        rightBooks.clear();
        if (!CheckUtil.isEmpty(selectedbookList)) {
            for (int i = 0; i < selectedbookList.size(); i++) {
                if (i % 2 == 0) {
                    leftBooks.add(selectedbookList.get(i));
                } else {
                    rightBooks.add(selectedbookList.get(i));
                }
            }
        }
    }

    public BookViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.new_study_choosebook_item_layout, viewGroup, false);
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        return new BookViewHolder(view);
    }

    public void bindBookPair(BookViewHolder holder, int position) {
        holder.position = position;
        // Both cells are hidden before anything is shown because holders are recycled. A holder
        // that last showed a right book can be bound to a final row that has none, and without
        // this it would keep the old cover.
        holder.leftItem.setVisibility(View.INVISIBLE);
        holder.rightItem.setVisibility(View.INVISIBLE);
        if (position < leftBooks.size()) {//左边有内容
            holder.leftItem.setVisibility(View.VISIBLE);
            holder.leftTitle.setText(leftBooks.get(position).getName());
            // The cover URL is the file prefix from ServerConfig joined directly to the book's
            // photo path, with default_book_img passed as the fallback image.
            ImageLoading.getInstance().downLoadImage(holder.leftImage,
                    ServerConfig.getInstance().fileUrl + leftBooks.get(position).photo,
                    R.mipmap.default_book_img, 0);
        }
        if (position < rightBooks.size()) {//右边有内容
            holder.rightItem.setVisibility(View.VISIBLE);
            holder.rightTitle.setText(rightBooks.get(position).getName());
            ImageLoading.getInstance().downLoadImage(holder.rightImage,
                    ServerConfig.getInstance().fileUrl + rightBooks.get(position).photo,
                    R.mipmap.default_book_img, 0);
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the longer column. With an odd number of books, the left column has one
        // extra entry and the last row shows only a left book.
        return leftBooks.size() > rightBooks.size() ? leftBooks.size() : rightBooks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindBookPair((BookViewHolder) viewHolder, position);
    }

    public interface OnBookClickListener {
        public void onBookClick(int position, NetBookModel book);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {

        public int position = 0;//行位置，左边书本是position*2，右边书本是position*2+1
        public RelativeLayout leftItem;//左边的书本
        public RelativeLayout rightItem;//右边的书本
        public ImageView leftImage;
        public ImageView rightImage;
        public TextView leftTitle;
        public TextView rightTitle;

        public BookViewHolder(View view) {
            super(view);
            leftItem = (RelativeLayout) view.findViewById(R.id.choose_book_left_item);
            rightItem = (RelativeLayout) view.findViewById(R.id.choose_book_right_item);
            leftImage = (ImageView) view.findViewById(R.id.choose_book_left_item_img);
            rightImage = (ImageView) view.findViewById(R.id.choose_book_right_item_img);
            leftTitle = (TextView) view.findViewById(R.id.choose_book_left_item_title);
            rightTitle = (TextView) view.findViewById(R.id.choose_book_right_item_title);

            leftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bounds check guards against a holder whose stored row no longer has a
                    // book in this column after splitBooks shrank the lists.
                    if (!CheckUtil.isEmpty(listener) && position < leftBooks.size()) {
                        listener.onBookClick(position * 2, leftBooks.get(position));
                    }
                }
            });
            rightItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CheckUtil.isEmpty(listener) && position < rightBooks.size()) {
                        listener.onBookClick(position * 2 + 1, rightBooks.get(position));
                    }
                }
            });
        }
    }
}

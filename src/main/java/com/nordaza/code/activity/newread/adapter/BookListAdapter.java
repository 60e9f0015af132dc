/*
 * Feeds a RecyclerView with up to three book cards, each showing a cover, a read count, a status
 * badge and a price line. A caller hands over a list through setBooks or resetBooks. RecyclerView
 * then calls onCreateViewHolder and onBindViewHolder, which hand off to createBookHolder and
 * bindBook. Each holder keeps the position it was last bound to. Its click handler reads the
 * adapter's shared books list at that position and passes the book to the BookClickListener given
 * at construction.
 */
package com.nordaza.code.activity.newread.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter {
    private Activity activity = null;
    private BookClickListener listener = null;
    /**
     * The adapter's own copy of the caller's list: setBooks refills it in place, while resetBooks
     * swaps in a new list.
     */
    private List<NewReadBook> books = new ArrayList<>();

    public BookListAdapter(Activity activity, BookClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * An empty list leaves the current books in place, but the view is still told to redraw.
     */
    public void setBooks(List<NewReadBook> books) {
        if (!CheckUtil.isEmpty(books)) {
            this.books.clear();
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying RecyclerView, so refresh must follow before the change
     * shows on screen.
     */
    public void resetBooks(List<NewReadBook> books) {
        this.books = new ArrayList<>();
        if (!CheckUtil.isEmpty(books)) {
            this.books.addAll(books);
        }
    }

    public BookViewHolder createBookHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the inflated row to RecyclerView itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.new_read_more_book_layout_item, parent, false);
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        BookViewHolder viewHolder = new BookViewHolder(view);
        return viewHolder;
    }

    public void bindBook(BookViewHolder holder, int position) {
        // Stored so the row's click handler can look up the matching book later.
        holder.position = position;
        NewReadBook book = books.get(position);
        if (!CheckUtil.isEmpty(book.getPhoto())) {
            ImageLoading imageLoading = ImageLoading.getInstance();
            // prepare is called before fileUrl is read. The cover URL is fileUrl followed by the
            // book's photo path, with default_book_img passed as the fallback resource.
            com.nordaza.code.debug.ServerConfig.prepare();
            imageLoading.downLoadImage(holder.coverImage, com.nordaza.code.debug.ServerConfig.fileUrl + books.get(position).getPhoto(), R.mipmap.default_book_img, 0);
        }
        holder.numberView.setText(BaseActivity.formatTenThousand(book.getRead_count()) + "人阅读");
        // A blank status is written back into the model as "0", so that book gets the recommend
        // badge. Values other than "0", "1" or "2" leave the badge image as it was.
        if (CheckUtil.isEmpty(book.getStatus())) {
            book.setStatus("0");
        }
        if (book.getStatus().compareTo("0") == 0) {
            holder.statusImage.setImageResource(R.mipmap.icon_readbook_recommend);
        } else if (book.getStatus().compareTo("1") == 0) {
            holder.statusImage.setImageResource(R.mipmap.icon_readbook_limitfree);
        } else if (book.getStatus().compareTo("2") == 0) {
            holder.statusImage.setImageResource(R.mipmap.icon_readbook_bought);
        }
        if (CheckUtil.isEmpty(book.getIs_free())) {
            book.setIs_free("0");
        }
        // For "0" the cost price is struck through next to the limited-free label. For "1" the
        // regular price is shown and setFlags(0) clears the strike.
        if (book.getIs_free().compareTo("0") == 0) {//限时免费
            holder.muchView.setText("¥ " + book.getCost_price());
            holder.typeView.setText("限时免费");
            holder.typeView.setTextColor(activity.getResources().getColor(R.color.new_read_price_color));
            holder.muchView.setTextColor(activity.getResources().getColor(R.color.normal_font_color));
            holder.muchView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (book.getIs_free().compareTo("1") == 0) {//不是免费
            holder.muchView.setText("¥ " + book.getPrice());
            holder.typeView.setText("");
            holder.typeView.setVisibility(View.GONE);
            holder.muchView.setTextColor(activity.getResources().getColor(R.color.new_read_price_color));
            holder.muchView.getPaint().setFlags(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBook((BookViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Caps the list at three rows: five books give 3, two books give 2.
        if (CheckUtil.isEmpty(books)) {
            return 0;
        } else if (books.size() >= 3){
            return 3;
        }else {
            return books.size();
        }
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind. The click handler reads it at click time rather than capturing a
         * value when the holder is built.
         */
        public int position = 0;
        public LinearLayout itemLayout = null;
        public ImageView coverImage = null;
        public TextView numberView = null;
        public TextView typeView = null;
        public TextView muchView = null;
        public ImageView statusImage;

        public BookViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.read_more_book_recycle_item_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.read_more_book_recycle_item_img);
            numberView = (TextView) itemView.findViewById(R.id.read_more_book_recycle_item_num);
            typeView = (TextView) itemView.findViewById(R.id.read_more_book_recycle_item_book_type);
            muchView = (TextView) itemView.findViewById(R.id.read_more_book_recycle_item_book_much);
            statusImage = (ImageView) itemView.findViewById(R.id.read_more_book_status_iv);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(listener)) {
                        // The book comes from the adapter's current list at the stored position,
                        // so it reflects the list as it stands when the row is tapped.
                        listener.onBookClick(books.get(position));
                    }
                }
            });
        }
    }

    public interface BookClickListener {
        void onBookClick(NewReadBook book);
    }
}

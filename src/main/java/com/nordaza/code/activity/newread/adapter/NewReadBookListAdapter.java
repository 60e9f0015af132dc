/*
 * Lists books as rows with cover, title, difficulty rating, read count, status badge, price and
 * one action label. setBooks copies the data, and onBindViewHolder maps each book's string fields
 * to view state. setActionButton turns the free and bought flags plus the local download flag into
 * a read, buy or download label. A tap on the action label hands the row's position and book to
 * the BookItemClickListener.
 */
package com.nordaza.code.activity.newread.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class NewReadBookListAdapter extends RecyclerView.Adapter<NewReadBookListAdapter.NewReadBookListViewHolder> {

    private Context context;

    private List<NewReadBook> books = new ArrayList<>();

    private BookItemClickListener listener;

    public interface BookItemClickListener {
        void onBookClick(int index, NewReadBook book);
    }

    public NewReadBookListAdapter(Context context, BookItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Null input is ignored and keeps the previous books; otherwise the contents are replaced in
     * place. The RecyclerView is not notified here.
     */
    public void setBooks(List<NewReadBook> books) {
        if (books != null) {
            this.books.clear();
            this.books.addAll(books);
        }
    }

    @Override
    public NewReadBookListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View newBookListView = LayoutInflater.from(context).inflate(R.layout.new_read_book_list_item_layout, parent, false);
        // Scales the inflated row by Library.widthScale before the holder looks up its views.
        RelayoutViewTool.relayoutViewWithScale(newBookListView, Library.widthScale);
        return new NewReadBookListViewHolder(newBookListView);
    }

    @Override
    public void onBindViewHolder(NewReadBookListViewHolder holder, int position) {
        holder.position = position;
        NewReadBook book = books.get(position);

        // set image
        if (!CheckUtil.isEmpty(book.getPhoto())) {
            // The photo is a path relative to the server's file URL; the default cover is the
            // loader's fallback and is also shown when there is no photo.
            String imageUrl = ServerConfig.getInstance().fileUrl + book.getPhoto();
            ImageLoading.getInstance().downLoadImage(holder.coverImage, imageUrl, R.mipmap.default_book_img, 0);
        } else {
            holder.coverImage.setImageResource(R.mipmap.default_book_img);
        }

        // set book title
        if (!CheckUtil.isEmpty(book.getName())) {
            holder.titleText.setText(book.getName());
        } else {
            holder.titleText.setText("");
        }

        // set rating bar
        if (!CheckUtil.isEmpty(book.getDifficulty()) && Float.valueOf(book.getDifficulty()) > 0) {
            float rating = 5;
            if (Float.valueOf(book.getDifficulty()) <= 5) {
                rating = Float.valueOf(book.getDifficulty());
            }
            holder.ratingBar.setRating(rating);
        } else {
            holder.ratingBar.setRating((float) 0.5);
        }

        // set read count
        if (!CheckUtil.isEmpty(book.getRead_count())) {
            // Counts longer than five digits, e.g. "123456", go through BaseActivity.formatTenThousand;
            // shorter ones are shown as they are.
            if (book.getRead_count().length() > 5) {
                holder.readCountText.setText(BaseActivity.formatTenThousand(book.getRead_count()) + "人已阅读");
            } else {
                holder.readCountText.setText(book.getRead_count() + "人已阅读");
            }
        } else {
            holder.readCountText.setText("");
        }

        // set status
        holder.statusIcon.setVisibility(View.VISIBLE);
        if (book.getStatus().compareTo("0") == 0) {
            holder.statusIcon.setImageResource(R.mipmap.icon_readbook_recommend);
        } else if (book.getStatus().compareTo("1") == 0) {
            holder.statusIcon.setImageResource(R.mipmap.icon_readbook_limitfree);
        } else if (book.getStatus().compareTo("2") == 0) {
            holder.statusIcon.setImageResource(R.mipmap.icon_readbook_bought);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        // set book price
        if (book.getIs_free().compareTo("0") == 0) {
            holder.priceText.setText("¥ " + book.getCost_price());
            holder.freeText.setVisibility(View.VISIBLE);
            holder.priceText.setTextColor(context.getResources().getColor(R.color.mid_font_color));
            // setFlags replaces all paint flags with the strike-through flag alone; the branch
            // below resets them to 0 so a recycled row loses the line.
            holder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (book.getIs_free().compareTo("1") == 0) {
            holder.priceText.setText("¥ " + book.getPrice());
            holder.freeText.setVisibility(View.GONE);
            holder.priceText.setTextColor(context.getResources().getColor(R.color.new_read_price_color));
            holder.priceText.getPaint().setFlags(0);
        }

        // set action button
        if (book.getIs_free().compareTo("0") == 0) {
            // free book
            if (book.isDownLoad) {
                setActionButton(0, holder);
            } else {
                setActionButton(2, holder);
            }
        } else if (book.getIs_free().compareTo("1") == 0) {
            // not free book
            if (book.getHas_buy().compareTo("0") == 0) {
                // not paid
                setActionButton(1, holder);
            } else if (book.getHas_buy().compareTo("1") == 0) {
                // paid
                if (book.isDownLoad) {
                    setActionButton(0, holder);
                } else {
                    setActionButton(2, holder);
                }
            }
        }

    }

    /**
     * Type 0 is read, 1 is buy and 2 is download; read and download share the blue shape and
     * color, while buy uses the price color. Any other type leaves the label unchanged.
     */
    private void setActionButton(int type, NewReadBookListViewHolder holder) {
        if (type == 0) {
            // 读
            holder.actionButton.setBackgroundResource(R.drawable.new_read_book_list_item_read_shape);
            holder.actionButton.setText("阅读");
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.default_blue));
        } else if (type == 1) {
            // 买
            holder.actionButton.setBackgroundResource(R.drawable.new_read_book_list_pay_shape);
            holder.actionButton.setText("购买");
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.new_read_price_color));
        } else if (type == 2) {
            // 下载
            holder.actionButton.setBackgroundResource(R.drawable.new_read_book_list_item_read_shape);
            holder.actionButton.setText("下载");
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.default_blue));
        }
    }

    @Override
    public int getItemCount() {
        return CheckUtil.isEmpty(books) ? 0 : books.size();
    }

    public class NewReadBookListViewHolder extends RecyclerView.ViewHolder {
        public ImageView statusIcon;
        public ImageView coverImage;
        public TextView titleText;
        public TextView readCountText;
        public TextView freeText;
        public TextView priceText;
        public TextView actionButton;
        public RatingBar ratingBar;

        /**
         * Updated on every bind so the click listener set once in the constructor reports the row
         * currently shown.
         */
        public int position = 0;

        public NewReadBookListViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.new_read_book_list_item_isfree_iv);
            coverImage = (ImageView) itemView.findViewById(R.id.new_read_book_list_item_bookimg);
            titleText = (TextView) itemView.findViewById(R.id.new_read_book_list_item_booktitle_tv);
            readCountText = (TextView) itemView.findViewById(R.id.new_read_book_list_item_already_read_number_tv);
            freeText = (TextView) itemView.findViewById(R.id.new_read_book_list_item_free_tv);
            priceText = (TextView) itemView.findViewById(R.id.new_read_book_list_item_price_tv);
            actionButton = (TextView) itemView.findViewById(R.id.new_read_book_list_read_or_pay_tv);
            ratingBar = (RatingBar) itemView.findViewById(R.id.new_read_book_list_item_ratingbar);
            // Disabled so the rating is for display only.
            ratingBar.setEnabled(false);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(listener)) {
                        // Looks the book up in books at tap time using the stored position.
                        listener.onBookClick(position, books.get(position));
                    }
                }
            });

        }
    }
}

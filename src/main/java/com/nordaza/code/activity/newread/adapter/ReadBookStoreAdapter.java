/*
 * Builds a store list whose first rows are banner entities and whose last row, present only when
 * hot books exist, is a titled three-column grid of those books. Both kinds of row share one
 * layout, and onBindViewHolder shows the banner part or the hot-book part by comparing the
 * position with the entity count. setEntities and setHotBooks replace the data without notifying,
 * so the caller must refresh the view after them. Banner taps report the row position to the
 * StoreClickListener, the more button reports onMoreClicked, and hot-book taps pass the book.
 */
package com.nordaza.code.activity.newread.adapter;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.model.model.NewReadBookStoreEntity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class ReadBookStoreAdapter extends RecyclerView.Adapter<ReadBookStoreAdapter.ReadBookStoreViewHolder> {

    private Activity activity;
    private List<NewReadBookStoreEntity> storeEntities = new ArrayList<>();
    private StoreClickListener listener;
    private List<NewReadBook> hotBooks = new ArrayList<>();

    public interface StoreClickListener {
        void onBannerClicked(int index);

        void onHotBookClicked(NewReadBook book);

        void onMoreClicked();
    }

    public ReadBookStoreAdapter(Activity activity, StoreClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Replaces the entities with a fresh copy; null or empty input gives no banner rows.
     */
    public void setEntities(List<NewReadBookStoreEntity> entities) {
        this.storeEntities = new ArrayList<>();
        if (!CheckUtil.isEmpty(entities)) {
            this.storeEntities.addAll(entities);
        }
    }

    /**
     * Replaces the hot books with a fresh copy; an empty result drops the hot-book row from
     * getItemCount.
     */
    public void setHotBooks(List<NewReadBook> hotBooks) {
        this.hotBooks = new ArrayList<>();
        if (!CheckUtil.isEmpty(hotBooks)) {
            this.hotBooks.addAll(hotBooks);
        }
    }

    @Override
    public ReadBookStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReadBookStoreViewHolder holder = null;

        // The row is inflated from the activity and scaled by Library.widthScale; the holder stays
        // null unless both activity and parent pass CheckUtil.isEmpty.
        if (!CheckUtil.isEmpty(activity)
                && !CheckUtil.isEmpty(parent)) {
            View storeView = LayoutInflater.from(activity).inflate(R.layout.new_read_bookstore_adapter_item_layout, parent, false);
            RelayoutViewTool.relayoutViewWithScale(storeView, Library.widthScale);
            holder = new ReadBookStoreViewHolder(storeView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ReadBookStoreViewHolder holder, int position) {
        holder.position = position;
        // Rows 0 to size minus one are banners. With 3 entities, positions 0 to 2 bind banners and
        // position 3, the extra row from getItemCount, binds the hot-book grid.
        if (position < storeEntities.size()) {
            // Both parts are toggled on every bind because one holder can be reused for either
            // kind of row.
            holder.readLayout.setVisibility(View.VISIBLE);
            holder.moreTitleBar.setVisibility(View.GONE);

            NewReadBookStoreEntity entity = storeEntities.get(position);

            // set title
            if (!CheckUtil.isEmpty(entity.getName())) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.readTitleText.setText(entity.getName());
            } else {
                holder.titleLayout.setVisibility(View.GONE);
                holder.readTitleText.setText("");
            }
            // set book image
            ImageLoading.getInstance().downLoadImage(holder.bookImage, entity.getBanner(),
                    R.mipmap.new_read_book_transpance_bg, 0);
        } else if (position < storeEntities.size() + 1) {
            holder.readLayout.setVisibility(View.GONE);
            holder.moreTitleBar.setVisibility(View.VISIBLE);
            holder.moreBookTitle.setText("人气绘本");
            // The more button shows only when there are more than three hot books, which is more
            // than one full row of the three-column grid.
            if (hotBooks.size() > 3) {
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }
            // set recyclerview
            if (!CheckUtil.isEmpty(hotBooks)) {
                // A new BookListAdapter is attached on every bind, and its book taps are relayed
                // as onHotBookClicked when a listener exists.
                holder.hotBookAdapter = null;
                holder.hotBookAdapter = new BookListAdapter(activity, new BookListAdapter.BookClickListener() {
                    @Override
                    public void onBookClick(NewReadBook book) {
                        if (!CheckUtil.isEmpty(listener)) {
                            listener.onHotBookClicked(book);
                        }
                    }
                });
                holder.hotBookAdapter.resetBooks(hotBooks);
                holder.moreBookRecycler.setAdapter(holder.hotBookAdapter);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the hot-book grid only when hotBooks is non-empty, so 4 entities and 5
        // hot books give 5 rows.
        return CheckUtil.isEmpty(hotBooks) ? storeEntities.size() : storeEntities.size() + 1;
    }

    public class ReadBookStoreViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout readLayout, titleLayout, imageLayout;
        public TextView readTitleText;
        public ImageView bookImage;
        public RelativeLayout moreTitleBar;
        public LinearLayout moreBookLayout;
        public TextView moreBookTitle;
        public LinearLayout moreButton;
        public XRecyclerView moreBookRecycler;

        /**
         * Set on every bind; for banner rows it equals the entity index that the banner tap
         * reports.
         */
        public int position = -1;
        public BookListAdapter hotBookAdapter = null;

        public ReadBookStoreViewHolder(View itemView) {
            super(itemView);
            // read book view
            readLayout = (LinearLayout) itemView.findViewById(R.id.new_read_bookstore_item_read_layout);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.new_read_bookstore_title_layout);
            readTitleText = (TextView) itemView.findViewById(R.id.new_read_bookstore_item_read_title_tv);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.new_read_book_store_img_layout);
            bookImage = (ImageView) itemView.findViewById(R.id.new_read_book_store_book_img);

            // more book view
            moreBookLayout = (LinearLayout) itemView.findViewById(R.id.read_more_book_layout);
            moreBookTitle = (TextView) itemView.findViewById(R.id.read_more_book_title);
            moreButton = (LinearLayout) itemView.findViewById(R.id.read_more_book_more);
            moreBookRecycler = (XRecyclerView) itemView.findViewById(R.id.read_more_book_recycle);
            moreTitleBar = (RelativeLayout) itemView.findViewById(R.id.more_titlebar);

            moreBookRecycler.setItemAnimator(new DefaultItemAnimator());
            // The hot-book grid shows three books per row.
            moreBookRecycler.setLayoutManager(new GridLayoutManager(activity, 3));

            bookImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(listener)) {
                        // Sent for any tap on the book image, reporting the holder's stored
                        // position.
                        listener.onBannerClicked(position);
                    }
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(listener)) {
                        listener.onMoreClicked();
                    }
                }
            });
        }
    }
}

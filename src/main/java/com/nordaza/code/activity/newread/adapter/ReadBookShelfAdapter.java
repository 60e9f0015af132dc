/*
 * Shows a grid of book covers, each with a download overlay and a status badge, for the books
 * given through setBooks. The overlay depends on isBookDownloaded, which builds a path under the
 * library home dir from the book's ids and checks that it exists, and on the free and bought
 * flags. A tap on a cover's read layout passes that book to the ShelfBookClickListener. setBooks
 * does not notify, so refresh must follow for a view already showing data.
 */
package com.nordaza.code.activity.newread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadBookShelfAdapter extends RecyclerView.Adapter<ReadBookShelfAdapter.ReadBookShelfViewHolder> {

    private List<NewReadBook> books = new ArrayList<>();
    private Context context;
    private ShelfBookClickListener listener;

    public interface ShelfBookClickListener {
        void onBookClick(NewReadBook book);
    }

    public ReadBookShelfAdapter(Context context, ShelfBookClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears first, so null or empty input leaves an empty shelf; the same list object is kept.
     */
    public void setBooks(List<NewReadBook> books) {
        if (this.books != null) {
            this.books.clear();
            if (!CheckUtil.isEmpty(books)) {
                this.books.addAll(books);
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ReadBookShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View bookShelfView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_read_bookself_adapter_book_item, parent, false);
        RelayoutViewTool.relayoutViewWithScale(bookShelfView, Library.widthScale);
        return new ReadBookShelfViewHolder(bookShelfView);
    }

    /**
     * Holds the path built by the most recent isBookDownloaded call and is overwritten on each
     * call.
     */
    String bookPath;

    /**
     * A picType other than "0" checks a path made of the home dir, the picType, "1curriculum_",
     * the app id, the book id and the unit id. picType "0" checks map.xml inside the curriculum
     * folder. Returns whether that file or directory exists; a null picType throws.
     */
    public boolean isBookDownloaded(NewReadBook book) {
        if (book.getPicType().compareTo("0") != 0) {
            bookPath = KutingshuoLibrary.getInstance().getHomeDir() + book.getPicType() + "1curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId();
        } else {
            bookPath = KutingshuoLibrary.getInstance().getHomeDir() + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getBookId() + "_unit_" + book.getUnitId() + "/map.xml";
        }
        File file = new File(bookPath);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBindViewHolder(ReadBookShelfViewHolder holder, int position) {
        holder.position = position;
        NewReadBook book = books.get(position);

        // The cover URL is the server file URL plus the photo path, with the default cover as the
        // loader's fallback.
        ImageLoading.getInstance().downLoadImage(holder.coverImage, ServerConfig.getInstance().fileUrl + book.getPhoto(), R.mipmap.default_book_img, 0);

        //下载状态
        if (isBookDownloaded(book) || (book.getHas_buy().compareTo("0") == 0 && book.getIs_free().compareTo("1") == 0))
        {
            holder.downloadContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadContainer.setVisibility(View.VISIBLE);
        }

        // 阅读状态
        if (book.getStatus().compareTo("0") == 0) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            if (book.getIs_free().compareTo("0") == 0) {
                holder.typeIcon.setImageResource(R.mipmap.icon_readbook_recommend);
            } else if (book.getHas_buy().compareTo("1") == 0 && book.getIs_free().compareTo("1") == 0) {
                holder.typeIcon.setImageResource(R.mipmap.icon_readbook_bought);
            } else if (book.getHas_buy().compareTo("0") == 0 && book.getIs_free().compareTo("1") == 0) {
                holder.typeIcon.setImageResource(R.mipmap.icon_readbook_recommend);
            }
        } else if (book.getStatus().compareTo("1") == 0) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.mipmap.icon_readbook_limitfree);
        } else if (book.getStatus().compareTo("2") == 0) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.mipmap.icon_readbook_bought);
        }

    }

    @Override
    public int getItemCount() {
        return CheckUtil.isEmpty(books) ? 0 : books.size();
    }

    public class ReadBookShelfViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage, typeIcon, downloadIcon;
        public TextView downloadText;
        public RelativeLayout downloadContainer;
        public LinearLayout readLayout;

        public int position = -1;

        public ReadBookShelfViewHolder(View itemView) {
            super(itemView);
            downloadContainer = (RelativeLayout) itemView.findViewById(R.id.rl_readbook_download);
            readLayout = (LinearLayout) itemView.findViewById(R.id.new_read_bookslef_item_read_layout);
            downloadText = (TextView) itemView.findViewById(R.id.readbook_download_text);
            coverImage = (ImageView) itemView.findViewById(R.id.readbook_title_page);
            typeIcon = (ImageView) itemView.findViewById(R.id.readbook_type);
            downloadIcon = (ImageView) itemView.findViewById(R.id.readbook_downlaod_img);

            readLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(listener)) {
                        // Uses the holder's position from its most recent bind.
                        listener.onBookClick(books.get(position));
                    }
                }
            });
        }
    }
}

/*
 * Turns a list of book beans into list rows. Each row is inflated once and keeps its cover and
 * name views in a ViewHolder set as its tag. Recycled rows reuse that holder, so getView only
 * rebinds the text and the image.
 */
package com.nordaza.code.activity.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.entity.NewPayEntity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.List;

/**
 * The books a set on sale contains, shown on the pay page: each book's cover and name.
 */
public class BookListAdapter extends BaseAdapter {
    private Context context;
    private List<NewPayEntity.BooklistBean> books;

    /**
     * books must not be null, since getCount reads its size; the list is held as given, not
     * copied.
     */
    public BookListAdapter(Context context, List<NewPayEntity.BooklistBean> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; passing parent with false uses
        // its layout params without attaching the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_book_list_item, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.pay_book_list_item_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.pay_book_list_item_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewPayEntity.BooklistBean book = books.get(position);
        holder.nameView.setText(book.getName());
        // Setting the default cover here also replaces the cover a recycled row still shows.
        if (CheckUtil.isEmpty(book.getPhoto())) {
            holder.coverImage.setImageResource(R.mipmap.default_book_img);
        } else {
            // The photo path is joined to the configured file URL.
            ImageLoading.getInstance().downLoadImage(holder.coverImage, ServerConfig.getInstance().fileUrl + book.getPhoto(), R.mipmap.default_book_img, 0);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView coverImage;
        TextView nameView;
    }
}

/*
 * Feeds a list-style view with rows built from a list of string maps, showing each map's "title"
 * value in one text view. getView inflates the given layout only when no recycled row is offered,
 * keeps the looked-up text view in a ViewHolder stored as the row's tag, and fills it from the map
 * at that position. The last map read is also kept in currentItem.
 */
package com.quavevik.highlights.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.highlights.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater;
    HashMap<String, String> currentItem;

    public CategoryAdapter(Context context, int layoutId,
                       ArrayList<HashMap<String, String>> items) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Read before the branch so the same map fills both new and recycled rows. A null entry
        // leaves the previous title text in a recycled row.
        currentItem = items.get(position);
        if (convertView == null) {
            // Inflated with no parent, so the layout root's layout_ attributes are not applied.
            convertView = inflater.inflate(this.layoutId, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.Category_TitleTxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (currentItem != null) {
            holder.title.setText(currentItem.get("title"));
        } else {
            holder.rightIcon = null;
            holder.leftIcon = null;
        }
        return convertView;
    }

    public class ViewHolder {
        TextView title;
        ImageView leftIcon, rightIcon;
        boolean visible = true;
    }

}

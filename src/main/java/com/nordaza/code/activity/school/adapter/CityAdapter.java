/*
 * Feeds a list of City entities to a list view, one TextView row per city showing its name. The
 * list can be swapped with setCities, and getCount, getItem and getItemId each return a zero value
 * while CheckUtil.isEmpty reports it empty. getView reuses recycled rows through a view holder
 * kept in each row's tag.
 */
package com.nordaza.code.activity.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.code.model.entity.City;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbz1l.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<City> cities = null;

    public CityAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is replaced; the list view redraws after notifyDataSetChanged, which this
     * method does not call.
     */
    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return CheckUtil.isEmpty(cities) ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        // While the list is empty this returns Integer 0 rather than a City, so callers casting
        // the result must check getCount first.
        return CheckUtil.isEmpty(cities) ? Integer.valueOf(0) : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return CheckUtil.isEmpty(cities) ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;
        // A new row is inflated once and its TextView cached in the tag; recycled rows fetch it
        // back instead of calling findViewById again.
        if (null == convertView) {
            holder = new CityViewHolder();
            convertView = inflater.inflate(R.layout.school_address_listview_item,
                    null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_school_address_item);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        City city = cities.get(position);
        // Both branches set text and visibility because a recycled row may still hold the previous
        // city's state.
        if (CheckUtil.isEmpty(city)) {
            holder.textView.setVisibility(View.GONE);
            holder.textView.setText("");
        } else {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(city.name);
        }

        return convertView;
    }


    class CityViewHolder {
        public TextView textView;
    }
}

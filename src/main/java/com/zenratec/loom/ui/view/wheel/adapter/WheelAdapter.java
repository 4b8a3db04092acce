/*
 * Adapts a list of strings so that one object serves both as an Android BaseAdapter and as a
 * WheelViewAdapter. getView and getItemView do the same work. When no view is offered for reuse,
 * they inflate item_wheel, keep its TextView in a ViewHolder stored as the view's tag, and then
 * render the string at that position as HTML through bindText.
 */
package com.zenratec.loom.ui.view.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenratec.loom.R;

import java.util.List;

public class WheelAdapter extends BaseAdapter implements WheelViewAdapter {
    private final Context mContext;
    private final List<String> items;

    public WheelAdapter(Context context, List<String> items) {
        mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wheel, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_item_wheel);
            convertView.setTag(holder);
        } else {
            // A recycled view must have been built by this adapter, because its tag is cast
            // straight to ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        bindText(holder, position);
        return convertView;
    }

    private void bindText(ViewHolder holder, int position) {
        // Html.fromHtml interprets markup, so an item "<b>x</b>" shows a bold x. A literal "<" in
        // an item has to be written as &lt;.
        holder.textView.setText(Html.fromHtml(items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wheel, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_item_wheel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindText(holder, index);
        return convertView;
    }

    @Override
    public View getEmptyView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Caches the row's TextView so that findViewById runs only once per inflated view, not on
     * every bind.
     */
    private class ViewHolder {
        TextView textView;
    }
}

/*
 * Stand-in for the LQRAdapter library's LQRAdapterForAbsListView: a BaseAdapter over the caller's list (kept,
 * not copied, so notifyDataSetChanged shows changes to it) that inflates one layout per row, reuses rows
 * through LQRViewHolderForAbsListView and lets the subclass fill each row in convert().
 */
package com.lqr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class LQRAdapterForAbsListView<T> extends BaseAdapter {
    private final Context context;
    private final List<T> data;
    private final int layoutId;

    public LQRAdapterForAbsListView(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract void convert(LQRViewHolderForAbsListView helper, T item, int position);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LQRViewHolderForAbsListView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new LQRViewHolderForAbsListView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LQRViewHolderForAbsListView) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return convertView;
    }
}

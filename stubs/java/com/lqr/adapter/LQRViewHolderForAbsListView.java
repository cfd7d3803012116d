/*
 * Stand-in for the LQRAdapter library's LQRViewHolderForAbsListView: one list row, its child views looked up
 * once by id, and setters for text, text colour (a colour resource) and background resource.
 */
package com.lqr.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class LQRViewHolderForAbsListView {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    LQRViewHolderForAbsListView(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int textColor) {
        ((TextView) getView(viewId)).setTextColor(textColor);
    }

    public void setBackgrounResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }
}

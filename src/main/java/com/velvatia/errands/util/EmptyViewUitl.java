/*
 * Thin static pass-throughs that set an EmptyWrapper's empty view, either from an existing View or
 * from a layout resource id.
 */
package com.velvatia.errands.util;

import android.view.View;

import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

public class EmptyViewUitl
{
    public static void setEmptyViewByView(EmptyWrapper adapter, View emptyView)
    {
        adapter.setEmptyView(emptyView);
    }

    public static void setEmptyViewByLayoutId(EmptyWrapper adapter, int emptyViewLayoutId)
    {
        adapter.setEmptyView(emptyViewLayoutId);
    }
}

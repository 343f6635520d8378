/*
 * Subclasses the library's normal refresh header holder without changes, passing the context and
 * the load-more flag straight to it.
 */
package com.vellero.bb.ui.widget;

import android.content.Context;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

public class BBRefreshViewHolder extends BGANormalRefreshViewHolder{

    public BBRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }
}

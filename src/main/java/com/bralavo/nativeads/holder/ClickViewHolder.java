package com.bralavo.nativeads.holder;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A registered ad's root view and the views that take its clicks, held weakly.
 */
public class ClickViewHolder {

    /**
     * Held weakly so a registration does not keep an ad's views alive; get() may return null once
     * a view is collected.
     */
    private WeakReference<View> rootView;

    private List<WeakReference<View>> clickViews;

    public void setRootView(WeakReference<View> rootView) {
        this.rootView = rootView;
    }

    public void setClickViews(List<WeakReference<View>> clickViews) {
        this.clickViews = clickViews;
    }

    public List<WeakReference<View>> getClickViews() {
        return clickViews;
    }
}

// Stand-in for the MoPub SDK's MoPubAdAdapter (the SDK itself is not rebuilt): wraps the app's
// ListView adapter and keeps the ad renderers; it places no ads of its own.
package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's MoPubAdAdapter, which inserts ad rows where the positioning says, this stub
 * ignores activity and positioning and forwards count, items, ids and views unchanged.
 */
public class MoPubAdAdapter extends BaseAdapter {
    private final Adapter mOriginalAdapter;
    private final List<MoPubAdRenderer> mAdRenderers = new ArrayList<MoPubAdRenderer>();

    public MoPubAdAdapter(Activity activity, Adapter originalAdapter, MoPubNativeAdPositioning adPositioning) {
        mOriginalAdapter = originalAdapter;
        mOriginalAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
        mAdRenderers.add(adRenderer);
    }

    public List<MoPubAdRenderer> getAdRenderers() {
        return mAdRenderers;
    }

    @Override
    public int getCount() {
        return mOriginalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mOriginalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mOriginalAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mOriginalAdapter.getView(position, convertView, parent);
    }
}

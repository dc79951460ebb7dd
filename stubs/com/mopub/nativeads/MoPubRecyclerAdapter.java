// Stand-in for the MoPub SDK's MoPubRecyclerAdapter (the SDK itself is not rebuilt): wraps the
// app's RecyclerView adapter and keeps the ad renderers; it places no ads of its own.
package com.mopub.nativeads;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's MoPubRecyclerAdapter, this stub inserts no ad items: activity and positioning
 * are ignored and every call goes straight to the wrapped adapter.
 */
@SuppressWarnings("unchecked")
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter mOriginalAdapter;
    private final List<MoPubAdRenderer> mAdRenderers = new ArrayList<MoPubAdRenderer>();

    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter,
                                MoPubNativeAdPositioning adPositioning) {
        mOriginalAdapter = originalAdapter;
        mOriginalAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mOriginalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mOriginalAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mOriginalAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mOriginalAdapter.getItemViewType(position);
    }
}

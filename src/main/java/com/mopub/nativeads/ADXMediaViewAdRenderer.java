/*
 * Renders ADX media-view native ads for MoPub from one fixed view binder. createAdView inflates
 * the binder's layout. renderAdView looks up or builds a view holder for that view, then fills the
 * text fields and moves the ad's own icon, media and ad-choices views into their containers. It
 * then registers the main view with the ad and applies the binder's extra fields. supports limits
 * the renderer to ADXMediaViewNativeAd instances.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.Preconditions;
import com.mopub.common.util.Views;

import java.util.WeakHashMap;

public class ADXMediaViewAdRenderer implements MoPubAdRenderer<ADXMediaViewNativeAd> {

    private final ADXViewBinder mViewBinder;
    /**
     * Caches one holder per rendered view so a recycled layout does its findViewById lookups once;
     * weak keys let an entry drop out once its view is no longer strongly reachable.
     */
    private final WeakHashMap<View, ADXMediaViewNativeViewHolder> mViewHolderMap;

    public ADXMediaViewAdRenderer(final ADXViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, ADXMediaViewNativeViewHolder>();
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        // attachToRoot is false: parent only supplies layout params, and the caller gets back the
        // unattached layout root to add itself.
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(@NonNull final View view,
                             @NonNull final ADXMediaViewNativeAd adxMediaViewNativeAd) {
        // On a view's first render the holder is built from mViewBinder and cached. Because the
        // binder is final, a cached holder always matches the ids this renderer uses.
        ADXMediaViewNativeViewHolder adxMediaViewNativeViewHolder = mViewHolderMap.get(view);
        if (adxMediaViewNativeViewHolder == null) {
            adxMediaViewNativeViewHolder =
                    ADXMediaViewNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, adxMediaViewNativeViewHolder);
        }

        update(adxMediaViewNativeViewHolder, adxMediaViewNativeAd);
        // Runs after update. It takes the binder's extras (key to resource id) together with a
        // copy of the ad's extras, both keyed by the same strings.
        NativeRendererHelper.updateExtras(adxMediaViewNativeViewHolder.getMainView(),
                mViewBinder.extras, adxMediaViewNativeAd.getExtras());
    }

    @Override
    public boolean supports(final BaseNativeAd nativeAd) {
        // A null ad throws here rather than simply failing the instanceof test.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof ADXMediaViewNativeAd;
    }

    /**
     * Text slots are filled first, then each container is emptied so a recycled view never keeps a
     * previous ad's child before the current ad's view is added.
     */
    private void update(final ADXMediaViewNativeViewHolder adxMediaViewNativeViewHolder,
                        final ADXMediaViewNativeAd adxMediaViewNativeAd) {
        NativeRendererHelper.addTextView(adxMediaViewNativeViewHolder.getTitleView(),
                adxMediaViewNativeAd.getTitle());
        NativeRendererHelper.addTextView(adxMediaViewNativeViewHolder.getTextView(),
                adxMediaViewNativeAd.getText());
        NativeRendererHelper.addTextView(adxMediaViewNativeViewHolder.getCallToActionView(),
                adxMediaViewNativeAd.getCallToAction());
        NativeRendererHelper.addTextView(adxMediaViewNativeViewHolder.getAdvertiserNameView(),
                adxMediaViewNativeAd.getAdvertiserName());

        FrameLayout adIconViewContainer = adxMediaViewNativeViewHolder.getAdIconViewContainer();
        // A null container means the layout has no view at that id, and the slot is skipped.
        // Otherwise the ad's view is detached from any earlier parent first, because Android's
        // addView throws IllegalStateException for a child that already has a parent.
        if (adIconViewContainer != null) {
            adIconViewContainer.removeAllViews();
            if (adxMediaViewNativeAd.getAdIconView() != null) {
                Views.removeFromParent(adxMediaViewNativeAd.getAdIconView());
                adIconViewContainer.addView(adxMediaViewNativeAd.getAdIconView());
            }
        }

        FrameLayout mediaViewContainer = adxMediaViewNativeViewHolder.getMediaViewContainer();
        if (mediaViewContainer != null) {
            mediaViewContainer.removeAllViews();
            if (adxMediaViewNativeAd.getMediaView() != null) {
                Views.removeFromParent(adxMediaViewNativeAd.getMediaView());
                mediaViewContainer.addView(adxMediaViewNativeAd.getMediaView());
            }
        }

        FrameLayout adChoiceContainer = adxMediaViewNativeViewHolder.getAdChoicesContainer();
        if (adChoiceContainer != null) {
            adChoiceContainer.removeAllViews();
            if (adxMediaViewNativeAd.getAdChoiceView() != null) {
                Views.removeFromParent(adxMediaViewNativeAd.getAdChoiceView());
                adChoiceContainer.addView(adxMediaViewNativeAd.getAdChoiceView());
            }
        }

        // Registration comes last, once every child view is in place; it passes the holder's field
        // directly, the same value getMainView returns.
        adxMediaViewNativeAd.registerViewForInteraction(adxMediaViewNativeViewHolder.mainView);
    }

    /**
     * Holds the views found under one inflated ad layout; every field may be null when its id is
     * absent from the layout.
     */
    static class ADXMediaViewNativeViewHolder {

        @Nullable
        private View mainView;
        @Nullable
        private TextView titleView;
        @Nullable
        private TextView textView;
        @Nullable
        private TextView callToActionView;
        @Nullable
        private FrameLayout mediaViewContainer;
        @Nullable
        private FrameLayout adChoicesContainer;
        @Nullable
        private FrameLayout adIconViewContainer;
        @Nullable
        private TextView advertiserNameView;


        private ADXMediaViewNativeViewHolder() {

        }

        /**
         * A null view or binder yields a holder whose fields are all null, so update skips every
         * container slot.
         */
        static ADXMediaViewNativeViewHolder fromViewBinder(@Nullable final View view,
                                                           @Nullable final ADXViewBinder adxViewBinder) {
            final ADXMediaViewNativeViewHolder adxMediaViewNativeViewHolder;

            if (view == null || adxViewBinder == null) {
                adxMediaViewNativeViewHolder = new ADXMediaViewNativeViewHolder();
            } else {
                adxMediaViewNativeViewHolder = new ADXMediaViewNativeViewHolder();
                adxMediaViewNativeViewHolder.mainView = view;
                // The fields assume the binder ids point at TextView and FrameLayout views. A
                // different widget type at one of those ids throws ClassCastException.
                adxMediaViewNativeViewHolder.titleView = view.findViewById(adxViewBinder.titleId);
                adxMediaViewNativeViewHolder.textView = view.findViewById(adxViewBinder.textId);
                adxMediaViewNativeViewHolder.callToActionView = view.findViewById(adxViewBinder.callToActionId);
                adxMediaViewNativeViewHolder.adChoicesContainer =
                        view.findViewById(adxViewBinder.adChoiceContainerId);
                adxMediaViewNativeViewHolder.mediaViewContainer =
                        view.findViewById(adxViewBinder.mediaViewContainerId);
                adxMediaViewNativeViewHolder.adIconViewContainer =
                        view.findViewById(adxViewBinder.adIconViewContainerId);
                adxMediaViewNativeViewHolder.advertiserNameView =
                        view.findViewById(adxViewBinder.advertiserNameId);
            }

            return adxMediaViewNativeViewHolder;
        }

        @Nullable
        public View getMainView() {
            return mainView;
        }

        @Nullable
        public TextView getTitleView() {
            return titleView;
        }

        @Nullable
        public TextView getTextView() {
            return textView;
        }

        @Nullable
        public TextView getCallToActionView() {
            return callToActionView;
        }

        @Nullable
        public FrameLayout getAdChoicesContainer() {
            return adChoicesContainer;
        }

        @Nullable
        public FrameLayout getMediaViewContainer() {
            return mediaViewContainer;
        }

        @Nullable
        public FrameLayout getAdIconViewContainer() {
            return adIconViewContainer;
        }

        @Nullable
        public TextView getAdvertiserNameView() {
            return advertiserNameView;
        }
    }
}

package com.mopub.nativeads;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable after build, apart from the shared extras map. It maps the layout and its child ids to
 * native ad fields.
 */
public class ADXViewBinder {
    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int mediaViewContainerId;
    final int adIconViewContainerId;
    final int adChoiceContainerId;
    /**
     * Any id left unset in the builder stays 0. findViewById then returns null for it, and the
     * renderer skips that field.
     */
    final int advertiserNameId;
    @NonNull
    final Map<String, Integer> extras;

    private ADXViewBinder(@NonNull final Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        mediaViewContainerId = builder.mediaViewContainerId;
        adIconViewContainerId = builder.adIconViewContainerId;
        adChoiceContainerId = builder.adChoiceContainerId;
        advertiserNameId = builder.advertiserNameId;
        // The map is shared with the builder, not copied. An addExtra call on the builder after
        // build() still changes this binder's extras.
        extras = builder.extras;
    }

    /**
     * To easily construct an {@link ADXViewBinder}. An example:
     *
     * <pre>
     * <code>
     * ADXViewBinder viewBinder = new ADXViewBinder.Builder(R.layout.native_ad_list_item)
     *         .titleId(R.id.native_title)
     *         .textId(R.id.native_text)
     *         .mediaViewContainerId(R.id.native_media_view_container)
     *         .adIconViewContainerId(R.id.native_icon_container)
     *         .adChoiceContainerId(R.id.native_ad_choice_container)
     *         .advertiserNameId(R.id.native_advertiser_name)
     *         .callToActionId(R.id.native_cta)
     *         .build();
     * </code>
     * </pre>
     */
    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int mediaViewContainerId;
        private int adIconViewContainerId;
        private int adChoiceContainerId;
        private int advertiserNameId;
        @NonNull
        private Map<String, Integer> extras = Collections.emptyMap();

        /**
         * Construct an ADXViewBinder.Builder with the layout id of the
         * native ad to render.
         *
         * @param layoutId The layout id of the native ad
         */
        public Builder(int layoutId) {
            this.layoutId = layoutId;
            extras = new HashMap<String, Integer>();
        }

        /**
         * Set the title id. This view should be a {@link TextView} whose
         * text will be set to {@link ADXMediaViewNativeAd#getTitle()}
         *
         * @param titleId The id of the title
         * @return this
         */
        @NonNull
        public final Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        /**
         * Set the text id. This view should be a {@link TextView} whose
         * text will be set to {@link ADXMediaViewNativeAd#getText()}
         *
         * @param textId The id of the text
         * @return this
         */
        @NonNull
        public final Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        /**
         * Set the call to action id. This view should be a {@link TextView} whose
         * text will be set to {@link ADXMediaViewNativeAd#getCallToAction()}
         *
         * @param callToActionId The id of the call to action
         * @return this
         */
        @NonNull
        public final Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        /**
         * Set the media view container id. This id should be a {@link FrameLayout}
         * that will hold {@link ADXMediaViewNativeAd#getMediaView()}
         *
         * @param mediaViewContainerId The id of the media view container
         * @return this
         */
        @NonNull
        public final Builder mediaViewContainerId(int mediaViewContainerId) {
            this.mediaViewContainerId = mediaViewContainerId;
            return this;
        }

        /**
         * Set the icon container id. This id should be a {@link FrameLayout}
         * that will hold {@link ADXMediaViewNativeAd#getAdIconView()}
         *
         * @param adIconViewContainerId The id of the icon container
         * @return this
         */
        @NonNull
        public final Builder adIconViewContainerId(int adIconViewContainerId) {
            this.adIconViewContainerId = adIconViewContainerId;
            return this;
        }

        /**
         * Set the ad choice container id. This id should be a {@link FrameLayout}
         * that will hold {@link ADXMediaViewNativeAd#getAdChoiceView()}
         *
         * @param adChoiceContainerId The id of the ad choice container
         * @return this
         */
        @NonNull
        public final Builder adChoiceContainerId(int adChoiceContainerId) {
            this.adChoiceContainerId = adChoiceContainerId;
            return this;
        }

        /**
         * Set the advertiser name id. This view should be a {@link TextView} whose
         * text will be set to {@link ADXMediaViewNativeAd#getAdvertiserName()}
         *
         * @param advertiserNameId The id of the advertiser name
         * @return this
         */
        @NonNull
        public final Builder advertiserNameId(int advertiserNameId) {
            this.advertiserNameId = advertiserNameId;
            return this;
        }

        /**
         * Replace the registered extra field ids with the given ones.
         */
        @NonNull
        public final Builder addExtras(Map<String, Integer> resourceIds) {
            // This replaces the whole map instead of merging, so earlier addExtra calls are lost.
            // Later addExtra calls write into the new copy, not into the caller's map.
            extras = new HashMap<String, Integer>(resourceIds);
            return this;
        }

        /**
         * Register the id of an arbitrary extra field supported by your
         * application.
         */
        @NonNull
        public final Builder addExtra(String key, int resourceId) {
            // An existing key is overwritten with the new resource id.
            extras.put(key, resourceId);
            return this;
        }

        /**
         * Construct the ADXViewBinder.
         *
         * @return The ADXViewBinder.
         */
        @NonNull
        public final ADXViewBinder build() {
            return new ADXViewBinder(this);
        }
    }
}

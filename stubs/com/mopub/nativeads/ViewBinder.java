// Stand-in for the MoPub SDK's ViewBinder (the SDK itself is not rebuilt): the layout and view ids
// that MoPubStaticNativeAdRenderer fills.
package com.mopub.nativeads;

public class ViewBinder {
    final int layoutId;
    final int mainImageId;
    final int iconImageId;
    final int titleId;
    final int textId;
    final int privacyInformationIconImageId;
    final int callToActionId;

    private ViewBinder(final Builder builder) {
        layoutId = builder.layoutId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        titleId = builder.titleId;
        textId = builder.textId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
        callToActionId = builder.callToActionId;
    }

    public static final class Builder {
        private final int layoutId;
        private int mainImageId;
        private int iconImageId;
        private int titleId;
        private int textId;
        private int privacyInformationIconImageId;
        private int callToActionId;

        public Builder(final int layoutId) {
            this.layoutId = layoutId;
        }

        public final Builder mainImageId(final int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public final Builder iconImageId(final int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public final Builder titleId(final int titleId) {
            this.titleId = titleId;
            return this;
        }

        public final Builder textId(final int textId) {
            this.textId = textId;
            return this;
        }

        public final Builder privacyInformationIconImageId(final int privacyInformationIconImageId) {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }

        public final Builder callToActionId(final int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}

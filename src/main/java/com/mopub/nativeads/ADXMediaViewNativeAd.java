package com.mopub.nativeads;

import android.support.annotation.NonNull;
import android.view.View;

import com.mopub.common.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for native ads that supply their own media, icon and ad choice views. prepare and clear
 * delegate to register and unregister.
 */
public abstract class ADXMediaViewNativeAd extends BaseNativeAd {
    private final Map<String, Object> mExtras = new HashMap<String, Object>();

    public abstract String getTitle();

    /**
     * Get Description Text for this Ad
     */
    public abstract String getText();

    public abstract String getCallToAction();

    public abstract View getMediaView();

    public abstract View getAdIconView();

    public abstract View getAdChoiceView();

    public abstract String getAdvertiserName();

    public abstract void registerViewForInteraction(View view);

    public abstract void unregisterViewForInteraction(View view);

    @Override
    public abstract void destroy();

    @Override
    public void prepare(@NonNull View view) {
        registerViewForInteraction(view);
    }

    @Override
    public void clear(@NonNull View view) {
        unregisterViewForInteraction(view);
    }

    /**
     * Get a copy of all application-defined extras for this Ad
     */
    @NonNull
    public final Map<String, Object> getExtras() {
        // Callers get a copy, so changing the returned map never changes this ad's extras.
        return new HashMap<String, Object>(mExtras);
    }

    /**
     * Allows you to add your ad extras for this Ad
     *
     * @param key   the extra's key, must not be null
     * @param value the extra's value
     */
    public final void addExtra(final String key, final Object value) {
        // A null key is rejected without throwing and the extra is dropped. A null value is
        // stored.
        if (Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
            mExtras.put(key, value);
        }
    }
}

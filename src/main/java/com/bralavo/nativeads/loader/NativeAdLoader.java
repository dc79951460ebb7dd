/*
 * Gathers native ads from up to two sources, the campaign loader (type 2) and an optional Facebook
 * loader (type 1), asking them in loadOrder sequence. fill() tops up AdCache silently: it starts
 * from what the cache already holds, asks each source in turn for the shortfall, and stores only
 * the newly gathered ads. loadAds() follows the same chain but hands the combined list to the
 * listener and removes those ads from the cache. Both sources answer through loaderCallback into
 * handleCallback, which advances fillIndex or loadIndex until adCount is met or the order is used
 * up. loadOrder is the same list object adCache holds, so priority changes affect both.
 */
package com.bralavo.nativeads.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.bralavo.core.api.AdListener;
import com.mpcore.common.base.SdkManager;
import com.mpcore.common.base.UploadDataLevelManager;
import com.mpcore.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * used for load <strong>NativeAd</strong>
 * <p/>
 * for set ads list from cache or load from network
 */
public class NativeAdLoader {

    private static final String TAG = NativeAdLoader.class.getSimpleName();

    private String unitId;

    private int adCount;

    private Context context;

    private String placementId;

    private FacebookLoader facebookLoader;

    private CampaignLoader mpLoader;

    private CampaignNativeAd clickHandler;

    private AdCache adCache;

    /**
     * Set while a fill chain is in progress so that a second fill() returns early instead of
     * restarting it; loadingAds does the same for loadAds().
     */
    private volatile boolean filling = false;

    private volatile boolean loadingAds = false;

    /**
     * Entries are 1 for the Facebook loader and 2 for the campaign loader, in the order they are
     * tried.
     */
    private List<Integer> loadOrder = new ArrayList<>();

    /**
     * Position in loadOrder of the next source a fill will ask; loadIndex plays the same role for
     * loadAds.
     */
    private int fillIndex = 0;

    private int loadIndex = 0;

    private List<Ad> filledAds = new ArrayList<>();

    /**
     * How many of filledAds came from the cache when the fill started; they are not cached again.
     */
    private int cachedFillCount = 0;

    private List<Ad> loadedAds = new ArrayList<>();

    private AdListener adListener;

    /**
     * Without a Facebook loader the order is campaigns only, [2].
     */
    public NativeAdLoader(Context context, String unitId, int adCount) {
        this.context = context;
        this.unitId = unitId;
        this.adCount = adCount;
        this.mpLoader = new CampaignLoader(
                this.context,
                this.unitId
        );
        this.mpLoader.setListener(loaderCallback);
        this.adCache = new AdCache(this.context);
        this.loadOrder.add(2);
        this.adCache.setAdTypeOrder(this.loadOrder);
        this.adCache.setPlacementId(this.unitId);
    }

    /**
     * used for set FacebookPlacementId
     *
     * @param placementId FacebookPlacementId
     * @throws Exception if there is no facebook resource
     */
    public final void initFacebookLoader(String placementId) {
        // The Class.forName probe fails when the Facebook ads classes are absent. Only the first
        // successful call resets the order to [1, 2]; later calls keep whatever setPriority chose
        // and just replace the loader.
        try {
            try {
                Class.forName("com.facebook.ads.NativeAd");
            } catch (Exception e) {
                throw new Exception("no facebook resource");
            }
            if (facebookLoader == null) {
                loadOrder.clear();
                loadOrder.add(1);
                loadOrder.add(2);
            }
            this.placementId = placementId;
            facebookLoader = new FacebookLoader(
                    context,
                    this.placementId
            );
            facebookLoader.setListener(loaderCallback);
        } catch (Throwable throwable) {
            // Rethrown through rethrow, so the caller receives the original throwable even though
            // the method declares no checked exception.
            throw NativeAdLoader.<RuntimeException>rethrow(throwable);
        }
    }

    /**
     * used for set AdListener @see {@link AdListener}
     *
     * @param adListener AdListener instance
     */
    public final void setAdListener(AdListener adListener) {
        // The listener is stored only once the SDK is initialized; an earlier call is ignored
        // without error.
        try {
            if (SdkManager.isInitialized()) {
                this.adListener = adListener;
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param category 1 to try Facebook first, otherwise BralaVo campaigns first
     */
    public final void setPriority(int category) {
        // The shared list is rebuilt in place. Category 1 has no effect without a Facebook loader,
        // and the order stays [2].
        loadOrder.clear();
        if (facebookLoader != null) {
            if (category == 1) {
                loadOrder.add(1);
                loadOrder.add(2);
            } else {
                loadOrder.add(2);
                loadOrder.add(1);
            }
        } else {
            loadOrder.add(2);
        }
        adCache.setAdTypeOrder(
                loadOrder
        );
    }

    /**
     * passes the mode on to the campaign loader
     *
     * @param mode mode value for the campaign loader
     */
    public final void setCacheSize(int mode) {
        // Ignored until the SDK is initialized.
        try {
            if (SdkManager.isInitialized()) {
                mpLoader.setMode(mode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * used for fill ads into cache
     * <p/>
     * <strong>this is a silent action!</strong>
     */
    public final void fill() {
        // Error code 6 means the SDK is not initialized and code 5 means the upload data level is
        // not allowed; both end the call after notifying the listener.
        try {
            if (!SdkManager.isInitialized()) {
                AdError adError = new AdError();
                adError.setCode(6);
                adError.setMessage("SDK IS NOT INIT");
                if (adListener != null) {
                    adListener.onLoadError(adError);
                }
                return;
            }
            if (!UploadDataLevelManager.getInstance(SdkManager.getInstance().getContext()).isAllowed()) {
                AdError adError = new AdError();
                adError.setCode(5);
                adError.setMessage("UPLOAD DATA LEVEL IS TOO LOW");
                if (adListener != null) {
                    adListener.onLoadError(adError);
                }
                return;
            }
            // Example: adCount 5 with 2 cached ads: filledAds starts with those 2, cachedFillCount
            // becomes 2, and the first source is asked for 3.
            List<Ad> cache = adCache.takeAds(adCount);
            if (cache.size() >= adCount) {
                LogUtil.log(TAG, "native fill----cache is full-------");
                if (adListener != null) {
                    adListener.onAdfilled();
                }
            } else {
                if (filling) {
                    LogUtil.log(TAG, "calling fill, please wait------");
                    return;
                }
                filling = true;
                fillIndex = 0;
                filledAds.clear();
                filledAds.addAll(cache);
                cachedFillCount = cache.size();
                // If the first entry is 1 but no Facebook loader exists, the campaign loader is
                // used instead.
                if (loadOrder.get(fillIndex) == 1 && facebookLoader != null) {
                    fillIndex++;
                    facebookLoader.loadAd(adCount - cache.size());
                } else {
                    fillIndex++;
                    mpLoader.loadAd(adCount - cache.size());
                }
            }
        } catch (Exception e) {
            // Any exception clears the flag so that a later fill() can start again.
            filling = false;
        }
    }

    /**
     * load ads of adCount
     */
    public final void loadAds() {
        try {
            if (!SdkManager.isInitialized()) {
                AdError adError = new AdError();
                adError.setCode(6);
                adError.setMessage("SDK IS NOT INIT");
                if (adListener != null) {
                    adListener.onLoadError(adError);
                }
                return;
            }
            if (!UploadDataLevelManager.getInstance(SdkManager.getInstance().getContext()).isAllowed()) {
                AdError adError = new AdError();
                adError.setCode(5);
                adError.setMessage("UPLOAD DATA LEVEL IS TOO LOW");
                if (adListener != null) {
                    adListener.onLoadError(adError);
                }
                return;
            }
            // When the cache alone covers adCount, the ads are copied, removed from the cache and
            // returned at once without any network request.
            List<Ad> cache = adCache.takeAds(adCount);
            if (cache.size() >= adCount) {
                LogUtil.log(TAG, "native loadads----cache is full-------return callback");
                List<Ad> returnList = new ArrayList<>();
                returnList.addAll(cache);
                adCache.removeAds(cache);
                if (adListener != null) {
                    adListener.onAdLoaded(returnList);
                }
            } else {
                if (loadingAds) {
                    LogUtil.log(TAG, "calling loadAd, please wait------");
                    return;
                }
                loadingAds = true;
                loadIndex = 0;
                loadedAds.clear();
                loadedAds.addAll(cache);
                if (loadOrder.get(loadIndex) == 1 && facebookLoader != null) {
                    loadIndex++;
                    facebookLoader.loadAdAlternate(adCount - cache.size());
                } else {
                    loadIndex++;
                    mpLoader.loadCachedAd(adCount - cache.size());
                }
            }
        } catch (Exception e) {
            loadingAds = false;
        }
    }

    /**
     * Register the Native Ad  view for impression and click tracking.
     *
     * @param ad   : Renderable Ad
     * @param view : View to bind ad to click listener.
     */
    public final void registerView(Ad ad, View view) {
        // For type 0 ads, the direct children of a ViewGroup become the clickable views; a plain
        // view or a null view registers with no clickables. Type 1 ads go straight to the Facebook
        // loader.
        try {
            if (!SdkManager.isInitialized()) return;
            if (ad.getNativeType() == 0) {
                if (view != null) {
                    if (view instanceof ViewGroup) {
                        List<View> views = new ArrayList<>();
                        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                            views.add(((ViewGroup) view).getChildAt(i));
                        }
                        registerViewWithClickables(ad, view, views);
                    } else {
                        registerViewWithClickables(ad, view, null);
                    }
                } else {
                    registerViewWithClickables(ad, view, null);
                }
            }
            if (ad.getNativeType() == 1) {
                facebookLoader.registerView(ad, view, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Register the Native Ad   view with clickable subviews for impression and click tracking.
     *
     * @param ad              : Renderable Ad
     * @param view            : View to bind ad to click listener.
     * @param clickableViews: Optional list of clickable TextView or ImageView which are part of native ad views
     */
    public final void registerViewWithClickables(Ad ad, View view, List<View> clickableViews) {
        // The click handler is created once and reused, but its listener is set again on every
        // call so that clicks reach the current adListener.
        try {
            if (!SdkManager.isInitialized()) return;
            if (ad.getNativeType() == 0) {
                if (clickHandler == null) {
                    clickHandler = new CampaignNativeAd(
                            unitId,
                            context
                    );
                }
                clickHandler.setListener(adListener);
                clickHandler.registerView(ad, view, clickableViews);
            }
            if (ad.getNativeType() == 1) {
                facebookLoader.registerView(ad, view, clickableViews);
            }
        } catch (Exception e) {
        }
    }

    /**
     * unregister registered views
     */
    public final void unregisterView() {
        // This also destroys the Facebook loader, not just the registered views.
        try {
            if (!SdkManager.isInitialized()) return;
            if (clickHandler != null) {
                clickHandler.unregisterView();
            }
            if (facebookLoader != null) {
                facebookLoader.destroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * call destroy to release the loaders, registered views and the cache
     */
    public final void destroy() {
        try {
            if (!SdkManager.isInitialized()) return;
            if (this.mpLoader != null) {
                mpLoader.release();
            }
            if (this.clickHandler != null) {
                clickHandler.unregisterView();
            }
            if (facebookLoader != null) {
                facebookLoader.destroy();
            }
            if (adCache != null) {
                adCache.clear();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both sources share this callback: successes arrive with done true and failures with done
     * false, and the isCache flag from the source selects the fill or load branch of
     * handleCallback. Click events go straight to adListener.
     */
    private LoadCallback loaderCallback = new LoadCallback() {
        @Override
        public void onLoadSucceeded(List<Ad> ads, boolean isCache) {
            handleCallback(
                    ads,
                    isCache,
                    true,
                    null
            );
        }

        @Override
        public void onLoadFailed(AdError adError, boolean isCache) {
            handleCallback(
                    null,
                    isCache,
                    false,
                    adError
            );
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adListener != null) {
                adListener.onAdClicked(ad);
            }
        }


        @Override
        public void onAdClickStart(Ad ad) {
            if (adListener != null) {
                adListener.onAdClickStart(ad);
            }
        }

        @Override
        public void onAdClickEnd(Ad ad) {
            if (adListener != null) {
                adListener.onAdClickEnd(ad);
            }
        }
    };


    // callback handler
    private void handleCallback(List<Ad> data, boolean isFill, boolean done, AdError adError) {
        // A chain ends once every source in loadOrder has been asked or enough ads are gathered.
        // Example: order [1, 2], adCount 5, 1 cached ad: the Facebook loader is asked for 4 and
        // returns 2, giving 3 of 5 with fillIndex 1, so the campaign loader is asked for 2. It
        // returns 1, giving 4 with fillIndex 2, which ends the chain and caches the 3 new ads.
        if (isFill) {
            if (data != null) {
                filledAds.addAll(data);
            }
            if ((fillIndex >= loadOrder.size()) || filledAds.size() >= adCount) {
                fillIndex = 0;
                if (filledAds != null && filledAds.size() > 0) {
                    if (adListener != null) {
                        adListener.onAdfilled();
                    }
                } else {
                    // An error is reported only when nothing was gathered and the last answer was
                    // a failure; a final success with zero ads reports nothing.
                    if (!done) {
                        if (adListener != null) {
                            adListener.onLoadError(adError);
                        }
                    }
                }
                if (filledAds != null) {
                    // Only the ads gathered by this fill are cached; those that came from the
                    // cache to begin with are still there.
                    adCache.cacheAds(filledAds.subList(cachedFillCount, filledAds.size()));
                    // Must run after cacheAds, because the subList is a view of filledAds and
                    // would be empty if cleared first.
                    filledAds.clear();
                    cachedFillCount = 0;
                }
                filling = false;
            } else {
                // A failing source still advances the chain to the next source with the same
                // shortfall.
                int nextCategory = loadOrder.get(fillIndex);
                fillIndex++;
                if (nextCategory == 1) {
                    facebookLoader.loadAd(adCount - filledAds.size());
                } else {
                    mpLoader.loadAd(adCount - filledAds.size());
                }
            }
        } else {
            if (data != null) {
                loadedAds.addAll(data);
            }
            if ((loadIndex >= loadOrder.size()) || loadedAds.size() >= adCount) {
                loadIndex = 0;
                if (loadedAds != null && loadedAds.size() > 0) {
                    List<Ad> returnList = new ArrayList<>();
                    returnList.addAll(loadedAds);
                    if (adListener != null) {
                        adListener.onAdLoaded(returnList);
                    }
                } else {
                    if (!done) {
                        if (adListener != null) {
                            adListener.onLoadError(adError);
                        }
                    }
                }
                if (loadedAds != null) {
                    // Everything handed out is removed from the cache, including the ads that came
                    // from it at the start.
                    adCache.removeAds(loadedAds);
                    loadedAds.clear();
                }
                loadingAds = false;
            } else {
                int nextCategory = loadOrder.get(loadIndex);
                loadIndex++;
                if (nextCategory == 1) {
                    facebookLoader.loadAdAlternate(adCount - loadedAds.size());
                } else {
                    mpLoader.loadCachedAd(adCount - loadedAds.size());
                }
            }
        }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; T is
        // inferred as RuntimeException at the call site, so no checked exception has to be
        // declared.
        throw (T) thrown;
    }

}

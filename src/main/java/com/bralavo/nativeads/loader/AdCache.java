/*
 * Holds ready ads for one placement in two stores: nativeType 1 ads live in an in-memory list
 * under map key 1, while nativeType 0 ads that are Campaign instances are written to the database
 * through CampaignDao, keyed by placementId. takeAds reads from both stores without removing
 * anything, in the sequence set by adTypeOrder (1 is the memory list, 2 is the database). Callers
 * then hand what they used to removeAds. Every public method synchronizes on the instance, and
 * takeAds returns an empty list until setAdTypeOrder has been called.
 */
package com.bralavo.nativeads.loader;

import android.content.Context;

import com.bralavo.core.api.Ad;
import com.mpcore.common.base.SdkManager;
import com.mpcore.common.db.CampaignDao;
import com.mpcore.common.db.DatabaseHelper;
import com.mpcore.common.entity.Campaign;
import com.mpcore.common.setting.AppSetting;
import com.mpcore.common.setting.AppSettingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AdCache {
    /**
     * Only a weak reference is kept, so every database step first checks that the context is still
     * alive and silently does nothing once it has been collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Loaded lazily on the first non-empty database query, from the SDK's global context rather
     * than contextRef.
     */
    private AppSetting cacheConfig;

    private String placementId;

    public AdCache(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    private void setContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Only key 1 is ever used; nativeType 0 ads never enter this map.
     */
    private HashMap<Integer, List<Ad>> cachedAds = new HashMap<>();

    private List<Integer> adTypeOrder;

    public final void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public final void setAdTypeOrder(List<Integer> adTypeOrder) {
        this.adTypeOrder = adTypeOrder;
    }

    /**
     * Ads whose nativeType is neither 0 nor 1 are dropped, as are type 0 ads that are not Campaign
     * instances (see storeAd).
     */
    public final void cacheAds(List<Ad> ads) {
        synchronized (this) {
            for (Ad ad : ads) {
                if (ad.getNativeType() == 1) {
                    if (cachedAds.get(1) == null) {
                        cachedAds.put(1, new ArrayList<Ad>());
                    }
                    cachedAds.get(1).add(ad);
                } else if (ad.getNativeType() == 0) {
                    storeAd(ad);
                }
            }
        }
    }

    /**
     * Example: adCount 5, order [1, 2] and 3 ads in memory: the 3 memory ads are copied first,
     * then the database is asked for the remaining 2. Entries stay cached, so a caller that
     * consumes them must pass them to removeAds.
     */
    public final List<Ad> takeAds(int adCount) {
        synchronized (this) {
            List<Ad> allAds = new ArrayList<Ad>();
            if (adTypeOrder != null) {
                for (Integer adType : adTypeOrder) {
                    int countLeft = adCount - allAds.size();
                    if (countLeft > 0) {
                        if (adType == 1) {
                            allAds.addAll(peekCachedAds(countLeft));
                        }
                        if (adType == 2) {
                            // Null when the store is empty, expired, without a context or failing,
                            // so the null check is required.
                            List<Campaign> storedAds = getStoredAds(countLeft);
                            if (storedAds != null) {
                                allAds.addAll(storedAds);
                            }
                        }
                    } else break;
                }
            }
            return allAds;
        }
    }

    /**
     * Memory ads are matched by id and only the first match is removed.
     */
    public final void removeAds(List<Ad> ads) {
        synchronized (this) {
            if (ads != null && ads.size() > 0) {
                for (Ad ad : ads) {
                    if (ad.getNativeType() == 1) {
                        List<Ad> memoryAds = cachedAds.get(1);
                        if (memoryAds != null) {
                            for (Ad tmpAd : memoryAds) {
                                if (ad.getId().equals(tmpAd.getId())) {
                                    // The break right after remove ends the for-each before its
                                    // iterator can detect the change and throw
                                    // ConcurrentModificationException.
                                    memoryAds.remove(tmpAd);
                                    break;
                                }
                            }
                        }
                    }
                    if (ad.getNativeType() == 0 && contextRef != null && contextRef.get() != null) {
                        CampaignDao.getInstance(
                                DatabaseHelper.getInstance(contextRef.get())
                        ).delete(ad.getId(), placementId);
                    }
                }
            }
        }
    }

    private void addToCache(Ad ad) {
        if (cachedAds.get(1) == null) {
            cachedAds.put(1, new ArrayList<Ad>());
        }
        cachedAds.get(1).add(ad);
    }

    private List<Ad> peekCachedAds(int count) {
        List<Ad> peekedAds = new ArrayList<>();
        List<Ad> ads = cachedAds.get(1);
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < Math.min(count, ads.size()); ++i) {
                peekedAds.add(ads.get(i));
            }
        }
        return peekedAds;
    }

    /**
     * Any failure in the insert is swallowed, so a lost write only shows up as a smaller result
     * from later takeAds calls.
     */
    private void storeAd(Ad ad) {
        try {
            if (contextRef != null && contextRef.get() != null) {
                CampaignDao campaignDao = CampaignDao.getInstance(DatabaseHelper.getInstance(contextRef.get()));
                if (ad instanceof Campaign) {
                    campaignDao.insert((Campaign) ad, placementId);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expiry is judged from the first returned row alone: if now minus its timestamp exceeds
     * getCacheTimeout (milliseconds, since it is compared with a currentTimeMillis difference),
     * the whole placement is purged through deleteByPlacement and null is returned. Example:
     * timeout 3600000 with the first row stored two hours ago purges everything.
     */
    private List<Campaign> getStoredAds(int count) {
        try {
            if (contextRef != null && contextRef.get() != null) {
                CampaignDao campaignDao = CampaignDao.getInstance(DatabaseHelper.getInstance(contextRef.get()));
                List<Campaign> campaigns = campaignDao.query(placementId, count);
                if (campaigns != null && campaigns.size() > 0) {
                    if (cacheConfig == null) {
                        cacheConfig = AppSettingManager.getInstance(SdkManager.getInstance().getContext()).getSetting(SdkManager.getInstance().getAppId());
                    }
                    long time = cacheConfig.getCacheTimeout();
                    Campaign firstCampaign = campaigns.get(0);
                    if (System.currentTimeMillis() - firstCampaign.getTimestamp() > time) {
                        campaignDao.deleteByPlacement(placementId, 1);
                        return null;
                    } else {
                        List<Campaign> result = new ArrayList<>();
                        for (Campaign campaign : campaigns) {
                            // Campaigns whose package is already installed are deleted from the
                            // store and left out, so the result can hold fewer than count entries.
                            if (!SdkManager.isAppInstalled(campaign.getPackageName())) {
                                result.add(campaign);
                            } else {
                                // direct remove
                                campaignDao.delete(campaign.getId(), placementId);
                            }
                        }
                        return result;
                    }
                } else return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Clearing adTypeOrder also empties the list the loader shares.
     */
    public final void clear() {
        synchronized (this) {
            if (cachedAds != null) {
                cachedAds.clear();
            }
            if (adTypeOrder != null) {
                adTypeOrder.clear();
            }
        }
    }

}

/*
 * Loads and binds native ads from the com.facebook.ads library for one placement, reporting
 * through the same LoaderListener interface as CampaignLoader. loadAd and loadAdAlternate differ
 * only in the refresh flag, true and false; each checks connectivity and then creates, starts and
 * keeps a NativeAd on the SdkManager executor, with a FaceBookAdListener that is given this
 * loader. registerView rebinds such a listener and registers the view for interaction, and destroy
 * unregisters every NativeAd created. Each load and each registration also sends a Reporter event.
 */
package com.bralavo.nativeads.loader;

import android.Manifest;
import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.bralavo.nativeads.api.FaceBookAdListener;
import com.mpcore.common.base.SdkManager;
import com.mpcore.common.utils.DeviceUtils;
import com.mpcore.common.utils.LogUtil;
import com.mpcore.common.utils.report.Reporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FacebookLoader {
	
	private static String TAG = FacebookLoader.class.getSimpleName();
	private LoaderListener listener;
	private WeakReference<Context> contextRef;
	private String placementId;
	/**
	 * Every NativeAd created here stays in this list until destroy(), so its view can be
	 * unregistered; repeated loads keep adding to it.
	 */
	private List<NativeAd> nativeAds;
	
	public FacebookLoader(Context context, String placementId) {
		this.contextRef = new WeakReference<Context>(context);
		this.placementId = placementId;
		this.nativeAds = new ArrayList<NativeAd>();
	}
	
    public final void setListener(LoaderListener listener) {
    	this.listener = listener;
    }
    
    public final void loadAd(int limit) {
    	// A zero limit returns with no callback; any other value, negative included, starts
    	// exactly one NativeAd.
    	if (limit != 0) {
    		if (checkNetwork(this.contextRef.get(), true)) {
    			SdkManager.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						createNativeAd(true);
					}
				});
    		}
    	}
    }
    
    public final void loadAdAlternate(int limit) {
    	if (limit != 0) {
    		if (checkNetwork(this.contextRef.get(), false)) {
	    		SdkManager.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						createNativeAd(false);
					}
				});
    		}
    	}
    }
    
    private void createNativeAd(boolean refresh) {
    	try {
			// Any exception while creating or starting the ad is reported as code 3; the ad is
			// added to the list only after loadAd returns.
			NativeAd nativeAd = new NativeAd(this.contextRef.get(), this.placementId);
			nativeAd.setAdListener(new FaceBookAdListener(nativeAd, refresh, this));
			nativeAd.loadAd();
			this.nativeAds.add(nativeAd);
			// msg1 is 2 for a refresh load and 1 otherwise.
			Reporter.report(1004613, "type=1&msg1=" + (refresh ? 2 : 1));
    	} catch (Exception e) {
    		AdError adError = new AdError();
			adError.setCode(3);
			adError.setMessage("no facebook code");
			notifyError(adError, refresh);
    	}
    }
    
    /**
     * check Network.
     *
     */
    private boolean checkNetwork(Context context, boolean refresh) {
    	try {
    		// Without ACCESS_NETWORK_STATE the load proceeds as if online; offline reports code 2
    		// and stops the load.
    		if (DeviceUtils.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE, context)) {
    			if (!DeviceUtils.isNetworkAvailable(context)) {
    				AdError adError = new AdError();
    				adError.setCode(2);
    				adError.setMessage("NETWORK ERROR");
    				notifyError(adError, refresh);
    				return false;
    			}
    		}
    	} catch (Exception e) {
    		// ignored.
    	}
    	return true;
    }
    
    public final void destroy() {
    	for (NativeAd nativeAd : this.nativeAds) {
    		nativeAd.unregisterView();
    	}
    	
    	this.nativeAds.clear();
    }
    
    public final void notifyLoaded(List<Ad> ads, boolean refresh) {
    	LogUtil.info(TAG, "onLoadAdCallback");
    	if (this.listener != null) {
    		this.listener.onAdsLoaded(ads, refresh);
    	}
    }
    
    public final void notifyError(AdError adError, boolean refresh) {
    	if (this.listener != null) {
    		LogUtil.info(TAG, "onLoadErrorCallback");
    		this.listener.onAdError(adError, refresh);
    	}
    }
    
    
    /**
     * Only ads that carry a NativeAd are handled; its listener is replaced with one using refresh
     * false, and a non-empty views list limits the clickable views, otherwise the whole view is
     * registered.
     */
    public final void registerView(Ad ad, View view, List<View> views) {
    	
    	if (ad != null && ad.getNativeAd() != null) {
    		try {
    			((NativeAd) ad.getNativeAd()).setAdListener(new FaceBookAdListener((NativeAd) ad.getNativeAd(), false, this));
    			Reporter.report(1004615, "campaign_id=" + ad.getId() + "&msg=" + ad.getTitle() + "&type=1");
    			if (views != null && views.size() > 0) {
			        ((NativeAd) ad.getNativeAd()).registerViewForInteraction(view, views);
			    } else {
			    	((NativeAd) ad.getNativeAd()).registerViewForInteraction(view);
			    }
    		} catch (Exception e) {
    			
    		}
    	}
    }
    
    /**
     * Forwards a single-ad event to the listener when one is set; nothing is sent otherwise.
     */
    public final void notifyImpression(Ad ad) {
		if (this.listener != null) {
			this.listener.onAdImpression(ad);
    	}
    }
    
    public final void notifyClicked(Ad ad) {
    	if (this.listener != null) {
			this.listener.onAdClicked(ad);
    	}
    }
    
    public final void notifyAdLoaded(Ad ad) {
    	if (this.listener != null) {
			this.listener.onAdLoaded(ad);
    	}
    }
}

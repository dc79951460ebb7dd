/*
 * Binds loaded campaigns to views and reports their impressions and clicks. registerView starts a
 * ViewTracker on the root view and puts one click listener on the given click views, or on the
 * root view when no list is given, keeping them weakly in a ClickViewHolder keyed by ad id. When
 * the tracker fires, reportImpression increments the stored show count on a background thread and
 * sends the tracking URLs once per campaign, then sends the notice URL once per URL across all
 * instances through the static noticeTimes map. Clicks notify the AdListener before AdClickHandler
 * handles them, and unregisterView clears listeners, the tracker and the click handler.
 */
package com.bralavo.nativeads.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdListener;
import com.bralavo.nativeads.holder.ClickViewHolder;
import com.bralavo.nativeads.loader.tracker.ViewTrackCallback;
import com.bralavo.nativeads.loader.tracker.ViewTracker;
import com.mpcore.common.db.CampaignStatusDao;
import com.mpcore.common.db.DatabaseHelper;
import com.mpcore.common.entity.Campaign;
import com.mpcore.common.http.TrackingRequest;
import com.mpcore.common.setting.PlacementSettingManager;
import com.mpcore.common.task.AdClickHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;

public final class CampaignNativeAd {
	
	private AdListener listener;
	
	private AdClickHandler clickHandler;
	
	/**
	 * Keyed by the ad id as a String, so registering the same ad again replaces its holder.
	 */
	ConcurrentHashMap<String, ClickViewHolder> views = new ConcurrentHashMap<String, ClickViewHolder>();
	
	/**
	 * Shared across all instances: each notice URL is sent at most once until clearNoticeTimes()
	 * runs, which a cached load does.
	 */
	public static ConcurrentMap<String, Long> noticeTimes = new ConcurrentHashMap<String, Long>();
	
	WeakReference<Context> contextRef;
	
	String placementId;
	
	ViewTracker viewTracker;
	
	/**
	 * @param placementId
	 * @param context
	 */
	public CampaignNativeAd(String placementId, Context context) {
		this.placementId = placementId;
		this.contextRef = new WeakReference<Context>(context);
		this.clickHandler = new AdClickHandler(context, placementId);
	}
	
	/**
	 * The click handler is given the same listener, so clicks handled there can also reach it.
	 */
	public final void setListener(AdListener listener) {
    	this.listener = listener;
    	if (this.clickHandler != null) {
    		clickHandler.setAdListener(this.listener);
    	}
    }
	
	/**
	 * Both branches run in the same call once isReported is false; after markReported, later calls
	 * for this campaign send nothing.
	 */
	private void reportImpression(final Campaign campaign) {
		try {
			if (!campaign.isReported()) {
				if (!TextUtils.isEmpty(campaign.getTrackingUrl())) {
					// The show count update runs on its own thread, keeping database work off the
					// caller's thread; failures there are ignored.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Context context = contextRef.get();
								if (context != null) {
									CampaignStatusDao.getInstance(DatabaseHelper.getInstance(context)).increaseShowCount(campaign.getId(), placementId);
								}
							} catch (Exception e) {
								// do not throw exception
							}
						}
					}).start();
					
					new TrackingRequest(campaign.getTrackingUrl(), 1, campaign).send(null);
					
					if (!TextUtils.isEmpty(campaign.getTrackingUrls())) {
						try {
							// Extra tracking URLs come as a JSON array string; a parse error skips
							// the remaining extras, but the campaign is still marked reported.
							JSONArray trackingUrls = new JSONArray(campaign.getTrackingUrls());
							if (trackingUrls.length() > 0) {
								for (int i=0; i < trackingUrls.length(); i++) {
									String url = trackingUrls.getString(i);
									if (!TextUtils.isEmpty(url)) {
										new TrackingRequest(url, 1, campaign).send(null);
									}
								}
							}
						} catch (Exception e) {
						}
					}
					
					
					
					campaign.markReported();
				}
				
				if (!TextUtils.isEmpty((campaign.getNoticeUrl()))) {
					if (noticeTimes != null) {
						// The first campaign to send a given notice URL records the time; later
						// campaigns with the same URL skip it until clearNoticeTimes runs.
						if (!noticeTimes.containsKey(campaign.getNoticeUrl())) {
							noticeTimes.put(campaign.getNoticeUrl(), System.currentTimeMillis());
							new TrackingRequest(campaign.getNoticeUrl(), 1, campaign).send(null);
							campaign.markReported();
							
							// When reload is enabled for this placement and campaign, the click
							// handler also gets a report call for it.
							if (PlacementSettingManager.getInstance(contextRef.get()).isReloadEnabled(placementId, 42, campaign.getId())) {
								clickHandler.handleReport(campaign, true);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static void clearNoticeTimes() {
		try {
			if (noticeTimes != null) {
				noticeTimes.clear();
			}
		} catch (Throwable e) {
		}
	}
	
	
	public final void registerView(final Ad ad, View view, List<View> list) {
		if (ad != null && view != null) {
			try {
				// The ad must be a Campaign; any other type makes this cast throw, the exception
				// is caught, and nothing is registered.
				final Campaign campaign = (Campaign) ad;
				ViewTrackCallback trackCallback = new ViewTrackCallback() {
					
					@Override
					public void onTracked() {
						reportImpression(campaign);
					}
				};
				
				// Created lazily and shared by every view this instance registers.
				if (this.viewTracker == null) {
					this.viewTracker = new ViewTracker(this.contextRef.get());
				}
				
				this.viewTracker.track(view, trackCallback);
				ClickViewHolder holder = new ClickViewHolder();
				
				List<WeakReference<View>> nativeViews = new ArrayList<WeakReference<View>>();
				
				View.OnClickListener clickListener = new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						try {
							// The listener hears of the click before the click handler acts on it.
							notifyClicked(ad);
							
							handleClick(campaign);
						} catch (Exception e) {
							// ignored.
						}
					}
				};
				
				// A non-null list replaces the root view as the click target, so an empty list
				// leaves no view clickable.
				if (list != null) {
					
					for (View v2: list) {
						v2.setOnClickListener(clickListener);
						nativeViews.add(new WeakReference<View>(v2));
					}
					
				} else {
					view.setOnClickListener(clickListener);
					nativeViews.add(new WeakReference<View>(view));
				}
				
				holder.setRootView(new WeakReference<View>(view));
				holder.setClickViews(nativeViews);
				views.put(String.valueOf(ad.getId()), holder);
			 } catch (Exception e) {
			 }
		}
	}
	
	public final void unregisterView() {
		try {
			if (this.views != null) {
				if (this.views.size() > 0) {
					// Removing keys while iterating is allowed for ConcurrentHashMap; the map is
					// cleared afterwards in any case.
					for (String key : this.views.keySet()) {
						ClickViewHolder holder = this.views.get(key);
						if (holder != null && holder.getClickViews() != null && holder.getClickViews().size() > 0) {
							for (WeakReference<View> wk : holder.getClickViews()) {
								if (wk != null && wk.get() != null) {
									wk.get().setOnClickListener(null);
								}
							}
						}
						
						this.views.remove(key);
					}
				}
			}
			
			if (this.viewTracker != null) {
				viewTracker.release();
				viewTracker = null;
			}
			
			this.views.clear();
			this.listener = null;
			
			// The click handler is cancelled and released but the field keeps its reference.
			if (this.clickHandler != null) {
				this.clickHandler.cancel();
				this.clickHandler.release();
			}
		} catch (Exception e) {
		}
	}
	
	private void handleClick(Campaign campaign) {
		clickHandler.handleClick(campaign);
	}
	
	private void notifyClicked(Ad ad) {
    	if (this.listener != null) {
    		this.listener.onAdClicked(ad);
    	}
    }
}

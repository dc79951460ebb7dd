/*
 * Loads native ad campaigns for one placement and hands the filtered results to a LoaderListener.
 * Both load entry points cancel any pending request and check connectivity, then run an IdTask
 * that reads the stored etag into the pending map under a fresh request id. When that task
 * finishes, a runnable on the SdkManager executor builds a CampaignRequest with offset, limit,
 * mode, excluded campaign ids and etag. CampaignCallback then filters the response into ads. A
 * persisted per-placement offset grows by the number of ads delivered and returns to zero on an
 * empty, failed or over-range result; every callback carries the refresh flag of the load that
 * started it.
 */
package com.bralavo.nativeads.loader;

import android.Manifest;
import android.content.Context;

import com.bralavo.core.api.Ad;
import com.bralavo.core.api.AdError;
import com.mpcore.common.base.CampaignRequest;
import com.mpcore.common.base.Constants;
import com.mpcore.common.base.SdkManager;
import com.mpcore.common.db.CampaignStatusDao;
import com.mpcore.common.db.DatabaseHelper;
import com.mpcore.common.db.EtagDao;
import com.mpcore.common.db.PlacementDao;
import com.mpcore.common.entity.Campaign;
import com.mpcore.common.entity.CampaignResponse;
import com.mpcore.common.entity.CampaignStatus;
import com.mpcore.common.entity.InstallRecord;
import com.mpcore.common.setting.AppSetting;
import com.mpcore.common.setting.AppSettingManager;
import com.mpcore.common.setting.PlacementSetting;
import com.mpcore.common.setting.PlacementSettingManager;
import com.mpcore.common.task.AdClickHandler;
import com.mpcore.common.task.Task;
import com.mpcore.common.task.TaskRunner;
import com.mpcore.common.utils.CommonUtils;
import com.mpcore.common.utils.DeviceUtils;
import com.mpcore.common.utils.LogUtil;
import com.mpcore.common.utils.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * The context is held weakly, so a loader kept after its context is gone returns silently from
 * both load methods instead of loading.
 */
public class CampaignLoader {
	
	private static String TAG = CampaignLoader.class.getSimpleName();
	
	/**
	 * The default 0 is never forwarded; the request's mode is only set when this holds 1 or 2.
	 */
	private int mode = 0;
	
	/**
	 * Maps each request id to the etag IdTask read for it; the executor runnable takes and removes
	 * the entry for its own id, so each etag is attached once, and release() empties the map.
	 */
	private Map<UUID, String> pending = new HashMap<UUID, String>();
	
	public static final int ZERO_LIMIT = 0;
	/**
	 * A configured placement ad limit equal to this makes resolveLimit fall back to the limit the
	 * caller passed in.
	 */
	public static final int UNLIMITED = -2;
	
	private AppSetting appSetting;
	
	/**
	 * Placement settings are fetched on the first request and then cached on the loader for every
	 * later load.
	 */
	private PlacementSetting config;
	
	private AdClickHandler clickHandler;
	
	/**
	 * Paging offset sent with each request; it is restored from preferences under "offset_" plus
	 * the placement id and written back after every change, so new loader instances continue from
	 * it.
	 */
	private int offset = 0;
	
	private LoaderListener listener;
	private WeakReference<Context> contextRef;
	
	private DatabaseHelper database;
	
	private String placementId;
	
	public CampaignLoader(Context context, String placementId) {
		this.contextRef = new WeakReference<Context>(context);
		this.placementId = placementId;
		this.clickHandler = new AdClickHandler(context, placementId);
		// Reads the persisted offset through the weak reference right after it is set, so a null
		// context here still yields the default 0.
		this.offset = PreferenceUtils.getInt(this.contextRef.get(),Constants.PREFERENCES_NAME,"offset_" + this.placementId, 0);
	}
    
    public final void setListener(LoaderListener listener) {
    	this.listener = listener;
    }
    
    /**
     * set mode
     * @param  mode load mode; 1 and 2 are passed on to the request
     */
    public final void setMode(int mode) {
    	this.mode = mode;
    }
    
    private int getMode() {
    	return this.mode;
    }
    
	/**
	 * Picks the ad count to request: UNLIMITED (-2) yields adapterLimit, any other non-positive
	 * value yields -1, and a positive value is kept. Examples: (-2, 5) gives 5, (0, 5) gives -1,
	 * (3, 5) gives 3, and (-2, 0) gives 0, which the caller also treats as no fill.
	 */
	private static int resolveLimit(int limit, int adapterLimit) {
		int resolvedLimit;
		
		if (limit == UNLIMITED) {
			resolvedLimit = adapterLimit; // adapter limit
		} else {
			if (limit <= 0) {
				resolvedLimit = -1;
			} else {
				resolvedLimit = limit;
			}
		}
		
		return resolvedLimit;
	}
    
	/**
	 * Fresh load: refresh is true for the request and for every listener callback; any exception
	 * here is swallowed without a callback.
	 */
	public final void loadAd(int limit) {
		try {
			cancelPending();
			
			Context context = this.contextRef.get();
			
			if (context != null) {
				loadCampaigns(context, true, limit);
			}
		} catch (Exception e) {
			// ignored.
		}
	}
	
    /**
     * Cached load: also resets the shared notice times and sets the placement's load state to 1
     * before loading.
     */
    public final void loadCachedAd(int limit) {
    	try {
    		cancelPending();
			
			Context context = this.contextRef.get();
			
			if (context != null) {
				CampaignNativeAd.clearNoticeTimes();
				PlacementDao placementDao = PlacementDao.getInstance(DatabaseHelper.getInstance(context));
    			placementDao.setLoadState(this.placementId, 1);
    			// refresh=false marks every callback of this load as a cached load.
    			loadCampaigns(context, false, limit);
			}
		} catch (Exception e) {
			// ignored.
		}
    }
	
	/**
	 * release the resource.
	 */
    public final void release() {
    	try {
    		// Once the listener is null, results of requests still in flight are dropped by the
    		// notify methods' null checks.
    		this.listener = null;
    		if (this.pending != null) {
    			this.pending.clear();
    		}
    	} catch (Exception e) {
    		// ignored.
    	}
    }
	
	private void cancelPending() {
		// Runs first in both load entry points, before a new request id is created; 42 is the same
		// type value used for the settings lookup and setAdType below.
		SdkManager.getInstance().cancelRequest(this.placementId, 42);
	}
	
	/**
	 * check Network.
	 *
	 */
	private boolean checkNetwork(Context context, boolean refresh) {
    	try {
    		// Connectivity is only tested when the app holds ACCESS_NETWORK_STATE; without it, or
    		// if the check throws, the load goes ahead as if online. Offline reports code 2 and
    		// returns false.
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
	
	private void loadCampaigns(final Context context, final boolean refresh, final int limit) {
		try {
    		if (checkNetwork(context, refresh)) {
    			// A fresh id per load ties the etag read by IdTask to this request alone.
    			final UUID requestId = CommonUtils.randomUuid();
    			TaskRunner taskRunner = new TaskRunner(context);
            	taskRunner.run(new IdTask(requestId, context), new Task.Listener() {
	    		
					@Override
					public void onStatus(int status) {
						// Only FINISHED continues the load; other statuses are ignored, so a task
						// that never finishes produces no callback.
						if (status == Task.Status.FINISHED) {
							SdkManager.getInstance().execute(new Runnable() {
								
								@Override
								public void run() {
									try {
										// Connectivity is tested again here because the etag read
										// and the executor hand-off happen between the first check
										// and the request.
										if (checkNetwork(context, refresh)) {
											if (appSetting == null) {
												appSetting = AppSettingManager.getInstance(SdkManager.getInstance().getContext()).getSetting(SdkManager.getInstance().getAppId());
											}
											
											if (config == null) {
												config = PlacementSettingManager.getInstance(SdkManager.getInstance().getContext()).getSetting(placementId, 42);
											}
											
											CampaignRequest request = new CampaignRequest(context, placementId, false);
											CampaignCallback callback = new CampaignCallback();
											callback.setRefresh(refresh);
											callback.setLimit(limit);
											request.setCallback(callback);
											request.prepare();
											request.setAdType("42");

											// The offset wraps to zero once it exceeds
											// offsetMultiple times the requested limit; with
											// multiple 3 and limit 5, an offset of 16 is reset but
											// 15 is kept.
											if (offset > (config.getOffsetMultiple() * limit)) {
												offset = 0;
												PreferenceUtils.putInt(contextRef.get(),Constants.PREFERENCES_NAME,"offset_" + placementId, offset);
											}

											request.setOffset(offset);
											
											request.setRequestLimit(limit);
											
											// The placement's configured limit wins; the caller's
											// limit is used only when the config holds UNLIMITED.
											int resolvedLimit = resolveLimit(config.getAdLimit(), limit);
											
											// A resolved limit of -1 sends no request and reports
											// code 4.
											if (resolvedLimit > 0) {
												request.setAdNum(resolvedLimit);
												if (mode == 2 ||
														mode == 1) {
													request.setMode(mode);
												}
												
												JSONArray jsonArray = new JSONArray();
												// Campaign ids with a stored status for this
												// placement are sent as a JSON array string of
												// excluded ids; nothing is sent when none are
												// stored.
												long[] ids = CampaignStatusDao.getInstance(DatabaseHelper.getInstance(context)).getCampaignIds(placementId);
												
												if (ids != null) {
													for (long id : ids) {
														jsonArray.put(id);
													}
												}
												
												if (jsonArray.length() > 0) {
													request.setExcludeIds(jsonArray.toString());
												}
												
												// If the etag read failed or release() cleared the
												// map, no entry exists and the request goes out
												// without an etag; a stored null etag is still set
												// as is.
												if (pending != null && pending.containsKey(requestId)) {
													String etag = pending.get(requestId);
													request.setEtag(etag);
													pending.remove(requestId);
												}
												
												request.setLoadType("1"); // set load type.

												request.load(refresh);
											} else {
												AdError adError = new AdError();
												adError.setCode(4);
												adError.setMessage("NO FILL");
												notifyError(adError, refresh);
											}
										}
										
									} catch (Exception e) {
										// Any exception while building or starting the request is
										// reported to the listener as code 3.
										AdError adError = new AdError();
										adError.setCode(3);
										adError.setMessage("SERVER ERROR");
										notifyError(adError, refresh);
									}
								}
							});
						}
					}
				});
	    	}
    	} catch (Exception e) {
    		AdError adError = new AdError();
			adError.setCode(3);
			adError.setMessage("SERVER ERROR");
			notifyError(adError, refresh);
    	}
	}
	
	/**
	 * Carries the refresh flag and caller limit of one load, so the response is filtered and
	 * reported for that load even if later loads start meanwhile.
	 */
	private final class CampaignCallback implements CampaignRequest.Callback {

		private boolean refresh = false;
		
		private int limit;
		
		private CampaignCallback() {
			this.refresh = false;
		}
		
		private boolean getRefresh() {
			return this.refresh;
		}
		
		
		public final void setRefresh(boolean refresh) {
			this.refresh = refresh;
		}
		
		public final void setLimit(int limit) {
			this.limit = limit;
		}

		@Override
		public void onLoadSuccess(CampaignResponse response) {
			try {
				LogUtil.info(TAG, "load campaign onSuccess");
				// A null response sends no callback and leaves the offset unchanged.
				if (response != null) {
					List<Campaign> ads = response.getCampaigns();
					Context context = contextRef.get();
					
					List<Ad> available = new ArrayList<Ad>();
	    			if (ads != null && ads.size() > 0) {
	    				boolean isInstall = false;
	    				// Campaigns whose package is already installed are dropped, and recorded
	    				// when the install record list exists; others are kept only if their index
	    				// in the full response is below limit, so installed ones still use up
	    				// positions. Example: limit 2 and response [installed, A, B] keeps only A.
	    				for (int i=0; i < ads.size(); i++) {
	    					Ad campaign = ads.get(i);
	    					if (SdkManager.isAppInstalled(campaign.getPackageName())) { 
	    						if (SdkManager.getInstallRecords() != null) {
	    							SdkManager.addInstallRecord(new InstallRecord(campaign.getId(), campaign.getPackageName(), System.currentTimeMillis()));
	    							isInstall = true;
	    						}
	    					} else {
	    						if (i < this.limit) {

	    							available.add(campaign);
	    						}
	    					}
	    				}
	    				
	    				// A single re-check of installed apps runs after the loop if at least one
	    				// install was recorded.
	    				if (isInstall) {
	    					SdkManager.getInstance().checkInstalledApps();
	    				}
	    				
	    				List<Ad> loaded;
	    				if (available.size() > 0) {
	    					loaded = new ArrayList<Ad>();
	    	    			// If the context has been collected, loaded stays empty and the load
	    	    			// is reported as an error below.
	    	    			if (context != null) {
	    						CampaignStatusDao statusDao = CampaignStatusDao.getInstance(DatabaseHelper.getInstance(context));
	    						// Expired status rows are cleared before new rows are inserted for
	    						// this response.
	    						statusDao.clearExpired();
	    	    				
	    	    				for (int i=0; i < available.size(); i++) {
	    	    					Campaign campaign = (Campaign) available.get(i);
	    	    					// Second pass skips campaigns of type 99 and applies the limit
	    	    					// again by position in the filtered list.
	    	    					if (i < this.limit && campaign.getCampaignType() != 99) {
	    	    						loaded.add(campaign);
		    	    			
	    	    						// Only campaigns without a row for this placement get a
	    	    						// new status row with their frequency, an initial show
	    	    						// count and zero clicks; existing rows are left untouched.
	    	    						if (!statusDao.exists(campaign.getId(), placementId)) {
	    	    							CampaignStatus campaignStatus = new CampaignStatus();
	    	    							campaignStatus.setCampaignId(campaign.getId());
	    	    							campaignStatus.setFrequency(campaign.getFrequency());
	    	    							campaignStatus.initShowCount();
	    	    							campaignStatus.setClickCount(0);
	    	    							campaignStatus.setUpdateTime(System.currentTimeMillis());
	    	    							statusDao.insert(campaignStatus, placementId);
	    	    						}
	    	    					}
	    	    				}
	    	    			}
						} else {
							loaded = null;
						}
	    				
	    				
	    				
	    				// The offset advances by the ads delivered, for example 5 plus 3 ads gives
	    				// 8, and is persisted at once; any empty result resets it to 0.
	    				if (loaded != null && loaded.size() > 0) { // if fill.
	    						CampaignLoader.this.offset = CampaignLoader.this.offset + loaded.size();
	    						PreferenceUtils.putInt(CampaignLoader.this.contextRef.get(),Constants.PREFERENCES_NAME,"offset_" + CampaignLoader.this.placementId, CampaignLoader.this.offset);
	    					
	    				} else {
	    					CampaignLoader.this.offset = 0;
							PreferenceUtils.putInt(CampaignLoader.this.contextRef.get(),Constants.PREFERENCES_NAME,"offset_" + CampaignLoader.this.placementId, CampaignLoader.this.offset);
	    				}
	    				
	    				if (loaded != null && loaded.size() > 0) {
	    					notifyLoaded(loaded, refresh);
	    				} else {
	    					// Reached when every campaign was installed or filtered out, or the
	    					// context was gone; reported as code 4 like no fill.
	    					AdError adError = new AdError();
	    					adError.setMessage("APP INSTALLED");
	    					adError.setCode(4);
	    					notifyError(adError, refresh);
	    				}
	    			} else {
	    				// An empty campaign list resets the offset and reports code 4.
	    				CampaignLoader.this.offset = 0;
	    				PreferenceUtils.putInt(CampaignLoader.this.contextRef.get(),Constants.PREFERENCES_NAME,"offset_" + CampaignLoader.this.placementId, CampaignLoader.this.offset);
	    				AdError adError = new AdError();
	    				adError.setCode(4);
	    				adError.setMessage("NO FILL");
	    				notifyError(adError, refresh);
	    			}
				}
			} catch (Exception e) {
				AdError adError = new AdError();
				adError.setCode(3);
				adError.setMessage("SERVER ERROR");
				notifyError(adError, refresh);
			}
		}
		
		@Override
        public void onLoadFailed(String errorMessage) {
			LogUtil.info(TAG, "load campaign onFailed");
			// A failed request resets the persisted offset so the next load starts from the first
			// page, then reports code 3.
			CampaignLoader.this.offset = 0;
			PreferenceUtils.putInt(CampaignLoader.this.contextRef.get(),Constants.PREFERENCES_NAME,"offset_" + CampaignLoader.this.placementId, CampaignLoader.this.offset);
			AdError adError = new AdError();
			adError.setCode(3);
			adError.setMessage("SERVER ERROR");
			notifyError(adError, refresh);
        }
	}
	
	/**
	 * Runs through TaskRunner before the request is built; readToken stores the placement's etag
	 * under the request id for the executor runnable to attach, while onBegin and onEnd do
	 * nothing.
	 */
	final class IdTask extends Task {

		private UUID requestId;
		private Context context;
 
		public IdTask(UUID requestId, Context context) {
			this.requestId = requestId;
			this.context = context;
		}

		@Override
		public void readToken() {
			try {
				if (this.context != null) {
					// The database helper is cached on the loader after first use and shared with
					// later tasks.
					if (database == null) {
						database = DatabaseHelper.getInstance(this.context);
					}
					
					EtagDao etagDao = EtagDao.getInstance(database);
					etagDao.open();
					String etag = etagDao.getEtag(placementId);
					// A null etag is stored too, so the runnable still finds an entry for this id.
					if (pending != null) {
						pending.put(requestId, etag);
					}
				}
			} catch (Exception e) {
				// ignored.
			}
		}
		
		@Override
		public void onBegin() {

		}
		
		@Override
		public void onEnd() {

		}
	}
	
	private void notifyLoaded(List<Ad> ads, boolean refresh) {
    	LogUtil.info(TAG, "onLoadAdCallback");
    	// Calls the listener directly on the calling thread, with no hand-off.
    	if (this.listener != null) {
    		this.listener.onAdsLoaded(ads, refresh);
    	}
    }
    
    private void notifyError(AdError adError, boolean refresh) {
    	// Errors are dropped silently when no listener is set, for example after release().
    	if (this.listener != null) {
    		LogUtil.info(TAG, "onLoadErrorCallback");
    		this.listener.onAdError(adError, refresh);
    	}
    }
    
}

/*
 * Adapts the AdColony SDK to the framework's interstitial backend for a single zone. Each
 * constructor adds its zone to a static list, and only the first init() passes that list to
 * AdColony.configure, so every instance must be constructed before any is initialized. AdColony
 * availability callbacks for this zone set mAdsAvailable and build an InterstitialAd.
 * doRequestInterstitial combines the zone status with that flag, and doShowInterstitial plays the
 * ad. The static sCurrentModuleIdentifier ensures that, among several registered rewarded
 * instances, only the module that last showed or started an ad fires the reward.
 */
package com.hg.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hg.framework.InterstitialManager.InterstitialRequestStatus;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterstitialBackendAdColony extends AbstractInterstitialBackend
implements IActivityLifecycleListener, AdColonyAdListener, 
					AdColonyAdAvailabilityListener, AdColonyV4VCListener {

	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------

	//AdColony Zone Status
	private static final String ADCOLONY_STATUS_INVALID = "invalid";
	private static final String ADCOLONY_STATUS_OFF = "off";
	private static final String ADCOLONY_STATUS_UNKNOWN = "unknown";
	private static final String ADCOLONY_STATUS_LOADING = "loading";

	private static final String LOG_TAG = "InterstitialBackendAdColony";
	
	/**
	 * Store name placed into the client options when adcolony.store is not configured.
	 */
	private static final String DEFAULT_STORENAME = "google";

	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "adcolony.debug.logs";
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "adcolony.application.identifier";
	private static final String BACKEND_KEY_ZONE_IDENTIFIER = "adcolony.zone.identifier";
	private static final String BACKEND_KEY_STORE_NAME = "adcolony.store";
	private static final String BACKEND_KEY_USE_REWARDED_INTERSTITIAL = "adcolony.use.rewarded.interstitial";
	private static final String BACKEND_KEY_REQUEST_TIMEOUT = "adcolony.request.timeout";
	
	// -------------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------------
	private static boolean isAdColonyConfigured;
	/**
	 * Shared by all instances; each constructor adds its zone once, and the list is read only by
	 * the first init() that configures AdColony.
	 */
	private static List<String> zoneIdsToConfigure = new ArrayList<String>();
	
	/**
	 * Volatile because AdColony availability callbacks write it while the request and ready checks
	 * read it.
	 */
	private volatile boolean mAdsAvailable;
	private final String mApplicationId;
	private final String mZoneId;
	private final String mStoreName;
	private final boolean mUseRewarded;
	/**
	 * Built once in the constructor as "version:<versionName>,store:<store>", for example
	 * "version:2.3,store:google".
	 */
	private final String mClientOptions;
	/**
	 * Set when this zone becomes available or a request finds ads available; cleared at the start
	 * of a request, after an ad attempt finishes and on dispose.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Static, so it holds the module that most recently showed or started a rewarded ad across all
	 * instances; reward callbacks compare against it.
	 */
	private static String sCurrentModuleIdentifier;

	// -------------------------------------------------------------------------
	// Special Methods
	// -------------------------------------------------------------------------

	public InterstitialBackendAdColony(String moduleIdentifier, HashMap<String, String> backendData) {
		super(moduleIdentifier, backendData);
		mLogTag = LOG_TAG;
		
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
		mApplicationId = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
		mZoneId = FrameworkWrapper.getStringProperty(BACKEND_KEY_ZONE_IDENTIFIER, backendData, null);
		mStoreName = FrameworkWrapper.getStringProperty(BACKEND_KEY_STORE_NAME, backendData, DEFAULT_STORENAME);
		mUseRewarded = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_REWARDED_INTERSTITIAL, backendData, false);
		// Falls back to the timeout already set by the superclass constructor.
		mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, backendData, mRequestTimeout);
		// Must follow the mStoreName assignment, because createClientOptions reads that field.
		mClientOptions = createClientOptions();

		// Both ids are required; the error lists each missing one and then throws, so the zone
		// never reaches the shared list.
		if((mApplicationId == null) || (mZoneId == null)) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG)
				.append("(").append(mModuleIdentifier).append("): ")
				.append("ctor()").append("\n");	
			errorMessage.append("    ERROR creating the plugin");
			if(mApplicationId == null) {
				errorMessage.append("\n    Missing app id, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to specifiy a correct identifier");
			}
			if(mZoneId == null) {
				errorMessage.append("\n    Missing zone id, use ").append(BACKEND_KEY_ZONE_IDENTIFIER).append(" to specifiy a correct identifier");
			}
			FrameworkWrapper.logError(errorMessage.toString());
			
			throw new IllegalArgumentException("Failed to create InterstitialBackend-AdColony module: " + mModuleIdentifier);
		}
		// Skips duplicates when two modules use the same zone.
		if(!zoneIdsToConfigure.contains(mZoneId)){
			zoneIdsToConfigure.add(mZoneId);
		}
	}
	
	// -------------------------------------------------------------------------
	// AbstractInterstitialBackend implementation
	// -------------------------------------------------------------------------

	@Override
	public void init() {
		super.init();

		// Only the first instance to initialize configures AdColony, using its own app id and
		// client options; zones from instances constructed after this call are never configured,
		// and re-initialization after dispose does not configure again.
		if(!isAdColonyConfigured) {
			AdColony.configure(FrameworkWrapper.getActivity(), 
					mClientOptions, 
					mApplicationId, 
					zoneIdsToConfigure.toArray(new String[zoneIdsToConfigure.size()]));
   			isAdColonyConfigured = true;
   			if(mEnableDebugLogs) {
   				FrameworkWrapper.logDebug("AdColony configured with " + zoneIdsToConfigure.size() + " Zone Ids.");
   			}
		}
		
		AdColony.addAdAvailabilityListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);
		// The reward listener is registered only in rewarded mode, matching the removal in
		// dispose.
		if(mUseRewarded){
			AdColony.addV4VCListener(this);
		}

		if(mEnableDebugLogs) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG)
				.append("(").append(mModuleIdentifier).append("): ")
				.append("init()").append("\n");
			errorMessage.append("    App Id: ").append(mApplicationId).append("\n");
			errorMessage.append("    Zone Id: ").append(mZoneId).append("\n");
			errorMessage.append("    Use Rewarded: ").append(mUseRewarded ? "true" : "false").append("\n");
			errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(errorMessage.toString());
		}
	}
	
	@Override
	public void dispose() {
		if(mEnableDebugLogs) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG)
			.append("(").append(mModuleIdentifier).append("): ")
			.append("dispose()").append("\n");
			errorMessage.append("    App Id: ").append(mApplicationId).append("\n");
			errorMessage.append("    Zone Id: ").append(mZoneId).append("\n");
			errorMessage.append("    Use Rewarded: ").append(mUseRewarded ? "true" : "false").append("\n");
			errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(errorMessage.toString());
		}
		// Drops the held ad and undoes each registration made in init().
		mInterstitialAd = null;
		AdColony.removeAdAvailabilityListener(this);
		if(mUseRewarded){
			AdColony.removeV4VCListener(this);
		}
		PluginRegistry.unregisterActivityLifecycleListener(this);
	}
	
	@Override
	public InterstitialRequestStatus doRequestInterstitial() {
		InterstitialRequestStatus status;
		// Clearing first means any failing branch leaves hasInterstitialReady false.
		mInterstitialAd = null;
		String zoneStatus = getAdColonyStatus();
		
		// Off or invalid zones fail at once; unknown or loading means the SDK is still starting,
		// so the request stays pending until onAdColonyAdAvailabilityChange reports a result.
		if(	ADCOLONY_STATUS_OFF.equalsIgnoreCase(zoneStatus) 
				|| ADCOLONY_STATUS_INVALID.equalsIgnoreCase(zoneStatus)){
			status = InterstitialRequestStatus.INTERSTITIAL_FAILED;
		}else if(ADCOLONY_STATUS_UNKNOWN.equalsIgnoreCase(zoneStatus) 
					|| ADCOLONY_STATUS_LOADING.equalsIgnoreCase(zoneStatus)){
			if(mEnableDebugLogs){
				FrameworkWrapper.logDebug("AdColony has not finished Initializing. Current AdColony Status: " + zoneStatus);
			}
			status = InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
		}else{
			// For any other status, the outcome depends on the last availability callback for this
			// zone.
			if(!mAdsAvailable){
				status = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
			}else{
				mInterstitialAd = new InterstitialAd(mUseRewarded, mZoneId, this);
				status = mInterstitialAd.isReady() ? InterstitialRequestStatus.INTERSTITIAL_AVAILABLE : InterstitialRequestStatus.INTERSTITIAL_FAILED;
			}
		}
		return status;  
	}

	@Override
	public boolean hasInterstitialReady() {
		// All three must hold; after an ad attempt finishes, mInterstitialAd is null, so this
		// returns false until ads become available again.
		return mAdsAvailable && mInterstitialAd != null && mInterstitialAd.isReady();
	}

	@Override
	public boolean doShowInterstitial() {
		boolean show = false;
		if(mInterstitialAd != null && mInterstitialAd.isReady()){
			if(mUseRewarded){
				// Recorded before show so the reward callback can match this module.
				sCurrentModuleIdentifier = mModuleIdentifier;
			}
            mInterstitialAd.show();
            show = true;
		}
        return show;
	}

	@Override
	protected int getInterstitialReward() {
		// Returns 0 when not rewarded, -1 when rewarded but no ad is held (for example, after
		// onAdColonyAdAttemptFinished cleared it), and otherwise the ad's reward amount.
		int reward = 0;
		if(mUseRewarded){
			reward = mInterstitialAd != null ? mInterstitialAd.getRewardAmount() : -1;
		}
		return reward;
	}
	
	// -------------------------------------------------------------------------
	// IActivityLifecycleListener Methods
	// -------------------------------------------------------------------------
	@Override
	public void onCreate() {}

	@Override
	public void onStart() {}

	@Override
	public void onRestart() {}

	@Override
	public void onResume() {
		// Forwards the activity's resume and pause to AdColony with the framework's current
		// activity.
		AdColony.resume(FrameworkWrapper.getActivity());
	}

	@Override
	public void onPause() {
		AdColony.pause();
	}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {}
	
	// -------------------------------------------------------------------------
	// AdColonyAdListener Methods
	// -------------------------------------------------------------------------

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		if(mEnableDebugLogs) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG)
				.append("(").append(mModuleIdentifier).append("): ")
				.append("onAdColonyAdAttemptFinished()").append("\n");
			errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(errorMessage.toString());
		}
		// Clears the consumed ad before reporting dismissal, so hasInterstitialReady is false
		// until the next availability callback or request.
		mInterstitialAd = null;
		InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		if(mEnableDebugLogs) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG)
				.append("(").append(mModuleIdentifier).append("): ")
				.append("onAdColonyAdStarted()").append("\n");
			errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(errorMessage.toString());
		}
		if(mUseRewarded){
			// Set again when playback starts, so the reward still maps to this module if another
			// module showed an ad in between.
			sCurrentModuleIdentifier = mModuleIdentifier;
		}
		InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
	}
	
	// -------------------------------------------------------------------------
	// AdColonyAdAvailabilityListener implementation
	// -------------------------------------------------------------------------
	@Override
	public void onAdColonyAdAvailabilityChange(boolean avail, String zoneId) {
		// The listener receives changes for every zone, so only this instance's zone is handled.
		if(mZoneId.equals(zoneId)){
			if(mEnableDebugLogs) {
				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append(LOG_TAG)
					.append("(").append(mModuleIdentifier).append("): ")
					.append("onAdColonyAdAvailabilityChange()").append("\n");
				errorMessage.append("    Ads Available: ").append(avail ? "true" : "false").append("\n");
				errorMessage.append("    Zone: ").append(zoneId).append("\n");
				errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(errorMessage.toString());
			}
			mAdsAvailable = avail;
			if(mAdsAvailable){
				mInterstitialAd = new InterstitialAd(mUseRewarded, mZoneId, this);
				// A fresh ad is built on each availability report before notifying the base class,
				// so the request path sees a held ad.
				onInterstitialReceived();
			} else{
				onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
			}
		}
	}

	// -------------------------------------------------------------------------
	// AdColonyV4VCListener implementation
	// -------------------------------------------------------------------------
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		if(mEnableDebugLogs) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG)
				.append("(").append(mModuleIdentifier).append("): ")
				.append("onAdColonyV4VCReward()").append("\n");
			errorMessage.append("    Success: ").append(reward.success()).append("\n");
			errorMessage.append("    Amount: ").append(reward.amount()).append("\n");
			errorMessage.append("    Reward: ").append(reward.name()).append("\n");
			errorMessage.append("    Expected Module: ").append(sCurrentModuleIdentifier).append("\n");
			errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(errorMessage.toString());
		}
		// Fires only for a successful reward with a positive amount that belongs to the module
		// recorded at show or start; other registered rewarded instances ignore it.
		if(reward.success() && reward.amount() > 0 && mModuleIdentifier.equals(sCurrentModuleIdentifier)){
			InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, reward.amount());
		}		
	}
	
	// -------------------------------------------------------------------------
	// Private methods
	// -------------------------------------------------------------------------
	private String createClientOptions(){
		// Fallback version, used in the options when the package lookup fails.
		String appVersion = "1.0.0";
		try {
			Context context = FrameworkWrapper.getActivity();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			FrameworkWrapper.logError("InterstitialBackendAdColony: Error retrieving the versionName: " + e.getMessage());
		}
		return String.format("version:%s,store:%s", appVersion, mStoreName);
	}
	
	private String getAdColonyStatus(){
		String status;
		// Any exception is mapped to "invalid", so doRequestInterstitial reports failure instead
		// of propagating the error.
		try {
			status = AdColony.statusForZone(mZoneId);
		} catch (Exception e) {
			status = ADCOLONY_STATUS_INVALID;
			FrameworkWrapper.logError("InterstitialBackendAdColony: Exception getting statusForZone: " + mZoneId);
		}
		return status;
	}	

}

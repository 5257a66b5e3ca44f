/*
 * Wraps the SuperSonic rewarded-video SDK behind the InterstitialBackend interface, so the
 * rewarded video is driven through the same calls as an interstitial. init, dispose,
 * requestInterstitial and showInterstitial post their work to the UI thread. There init reads the
 * backend data and, if it is complete, initAdAgent creates the publisher and starts the SDK's
 * asynchronous initialisation. The SDK answers through the OnRewardedVideoListener callbacks,
 * which move mInitState, record whether an offer and its credits exist, and replay a request that
 * arrived before the outcome was known. Rewards are not issued when a video is credited; a
 * currency update is requested and the amount is forwarded from onReceivedCurrency through
 * InterstitialManager.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.HashMap;

/**
 * One instance serves one module identifier, and it registers itself as both the SDK's
 * rewarded-video listener and the currency listener of the shared SuperSonicManager.
 */
public class InterstitialBackendSuperSonic implements InterstitialBackend, OnRewardedVideoListener, SuperSonicCurrencyUpdateListener {
	// constants and enums
	
	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "supersonic.debug.logs";
	/**
	 * Both debug keys are read as booleans from the backend data and default to false when absent.
	 */
	public static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";
	/**
	 * Required key; without it initAdAgent is never called and every request fails immediately.
	 */
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "supersonic.application.identifier";
	private static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";
	
	private static final String LOG_TAG = "InterstitialBackend-Supersonic";  //$NON-NLS-1$
	
	/**
	 * INIT_NOT_STARTED is set by init, INIT_IN_PROGRESS by initAdAgent, INIT_INVALID_DATA when
	 * initAdAgent throws, INIT_FAILED by onRVInitFail, and INIT_SUCCESS by onRVInitSuccess or
	 * onRVNoMoreOffers.
	 */
	private enum InitState {
		INIT_NOT_STARTED,
		INIT_IN_PROGRESS,
		INIT_INVALID_DATA,
		INIT_FAILED,
		INIT_SUCCESS
	}
	
	// member variables
	
	private String mModuleIdentifier;
	private String mApplicationIdentifier;
	private String mApplicationName;
	private boolean mEnableDebugLogs;
	private boolean mEnableTestMode;
	
	/**
	 * True only once initAdAgent has run to its end without an exception; request, show and
	 * dispose all check it first.
	 */
	private boolean mHasValidData;
	
	private InitState mInitState;
	private boolean mHasPendingRequest;  // user asked for interstitial too soon
	/**
	 * Volatile because isInterstitialReady reads it on the caller's thread, not on the UI thread
	 * where it is written.
	 */
	private volatile boolean mHasOffersReady;  // do we have offer
	private volatile boolean mHasInterstitalRequested;
	/**
	 * Credits of the first campaign from the last successful SDK init; stays 0 whenever no offer
	 * is ready.
	 */
	private int mFirstAdCredits;
	
	/**
	 * Created by SuperSonicManager and released through it again in initAdAgent and dispose.
	 */
	private SSAPublisher mAdsAgent;
	
	
	// member functions

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.InterstitialBackend#init(java.lang.String, java.util.HashMap)
	 */
	@Override
	public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
		Activity activity = Application.getInstance();
		// The caller returns before any field is set, so an isInterstitialReady call made right
		// after init still sees the previous state.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InterstitialBackendSuperSonic.this.mModuleIdentifier = moduleIdentifier;
				InterstitialBackendSuperSonic.this.mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
				
				// reset internal data
				InterstitialBackendSuperSonic.this.mHasValidData = false;
				// All state is reset before the backend data is read, so calling init again starts
				// from INIT_NOT_STARTED, but mAdsAgent is kept so that initAdAgent can release the
				// old publisher.
				InterstitialBackendSuperSonic.this.mInitState = InitState.INIT_NOT_STARTED;
				InterstitialBackendSuperSonic.this.mHasPendingRequest = false;
				InterstitialBackendSuperSonic.this.mHasOffersReady = false;
				InterstitialBackendSuperSonic.this.mHasInterstitalRequested = false;
				InterstitialBackendSuperSonic.this.mFirstAdCredits = 0;
				
				// read backend data
				InterstitialBackendSuperSonic.this.mApplicationIdentifier = Utility.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
				InterstitialBackendSuperSonic.this.mEnableTestMode = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_TESTMODE, backendData, false);
				// The check below only rejects a null identifier or name, while the user
				// identifier must be non-empty; in test mode the user identifier is a fixed
				// string, so only the two keys matter.
				InterstitialBackendSuperSonic.this.mApplicationName = Utility.getStringProperty(BACKEND_KEY_APPLICATION_NAME, backendData, null);
				
				// the ad agent requires the application identifier, app name, and the user identifier
				if((InterstitialBackendSuperSonic.this.mApplicationIdentifier != null)&&(InterstitialBackendSuperSonic.this.mApplicationName != null)&&(InterstitialBackendSuperSonic.this.getUserIdentifier().length() > 0)) {
					// init the ad agent
					InterstitialBackendSuperSonic.this.initAdAgent();
				}
				
				// log information
				if(InterstitialBackendSuperSonic.this.mEnableDebugLogs) {
					Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + InterstitialBackendSuperSonic.this.mModuleIdentifier + "): init()");  //$NON-NLS-1$  //$NON-NLS-2$
					Log.i(LOG_TAG, "    Application ID: " + InterstitialBackendSuperSonic.this.mApplicationIdentifier);  //$NON-NLS-1$
					Log.i(LOG_TAG, "    Application Name: " + InterstitialBackendSuperSonic.this.mApplicationName);  //$NON-NLS-1$
					Log.i(LOG_TAG, "    User ID: " + InterstitialBackendSuperSonic.this.getUserIdentifier());  //$NON-NLS-1$
					Log.i(LOG_TAG, "    TestMode: " + InterstitialBackendSuperSonic.this.mEnableTestMode);  //$NON-NLS-1$
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
				}
				
				// mHasValidData is false both when initAdAgent was skipped and when it threw, so
				// the checks below log each missing input to tell the two cases apart.
				if(!InterstitialBackendSuperSonic.this.mHasValidData) {
					Log.e(LOG_TAG, "InterstitialBackendSuperSonic(" + InterstitialBackendSuperSonic.this.mModuleIdentifier + "): init()");  //$NON-NLS-1$  //$NON-NLS-2$
					Log.e(LOG_TAG, "    ERROR initializing the plugin");  //$NON-NLS-1$
					if((InterstitialBackendSuperSonic.this.mApplicationIdentifier == null)||(InterstitialBackendSuperSonic.this.mApplicationIdentifier.length() == 0)) {
						Log.e(LOG_TAG, "    Missing application identifier, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to specifiy a correct identifier");  //$NON-NLS-1$
					}
					if((InterstitialBackendSuperSonic.this.mApplicationName == null)||(InterstitialBackendSuperSonic.this.mApplicationName.length() == 0)) {
						Log.e(LOG_TAG, "    Missing application name, use " + BACKEND_KEY_APPLICATION_NAME + " to specifiy a correct identifier");  //$NON-NLS-1$
					}
					if(InterstitialBackendSuperSonic.this.getUserIdentifier().length() == 0) {
						Log.e(LOG_TAG, "    Missing user identifier, there was an error creating or retrieving the user identifier");  //$NON-NLS-1$
					}
					if(InterstitialBackendSuperSonic.this.mAdsAgent == null) {
						Log.e(LOG_TAG, "    There was an error initializing the SuperSonic ad publisher");  //$NON-NLS-1$
					}
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.InterstitialBackend#dispose()
	 */
	@Override
	public void dispose() {
		Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(InterstitialBackendSuperSonic.this.mEnableDebugLogs) {
					Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + InterstitialBackendSuperSonic.this.mModuleIdentifier + "): dispose()");  //$NON-NLS-1$  //$NON-NLS-2$
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
				}
				
				// The shared publisher is released only if initAdAgent succeeded; the flags and
				// mInitState are left as they are.
				if(InterstitialBackendSuperSonic.this.mHasValidData) {
					SuperSonicManager.sharedInstance().releasePublisher();
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.InterstitialBackend#requestInterstitial()
	 */
	@Override
	public void requestInterstitial() {
		Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(InterstitialBackendSuperSonic.this.mEnableDebugLogs) {
					Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + InterstitialBackendSuperSonic.this.mModuleIdentifier + "): requestInterstitial()");  //$NON-NLS-1$  //$NON-NLS-2$
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
				}
				
				// Without valid data the failure is reported at once and no request flag is set,
				// so isInterstitialReady stays false.
				if(!mHasValidData) {
					InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
					return;
				}
				// Set before dispatching so that isInterstitialReady can become true as soon as
				// offers are known, even when the outcome is delivered later by a callback.
				mHasInterstitalRequested = true;
				InterstitialBackendSuperSonic.this.requestInterstitialAd();
			}
		});
	}
	
	/**
	 * Decides the outcome of a request from mInitState and is also called from onRVInitSuccess and
	 * onRVNoMoreOffers to replay a deferred request.
	 */
	private void requestInterstitialAd() {
		switch (mInitState) {
		case INIT_FAILED:
			// A failed SDK init is retried on request; the pending flag makes onRVInitSuccess or
			// onRVInitFail deliver the outcome of this request.
			mHasPendingRequest = true;
			if (mAdsAgent != null) {
				initAdAgent();
			} else {
				InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
			}
			break;
			
		// The outcome is not known yet, so the request waits for the SDK callback instead of
		// failing.
		case INIT_IN_PROGRESS:
			mHasPendingRequest = true;
			break;
			
		case INIT_SUCCESS:
			// For example, after onRVInitSuccess reported 3 units and 10 first-campaign credits,
			// the caller receives a rewarded callback with 10; with 0 credits it receives a
			// failure.
			if (mHasValidData && mHasOffersReady && (mFirstAdCredits > 0)) {
				InterstitialManager.fireOnRewardedInterstitialReceived(mModuleIdentifier, mFirstAdCredits);
			} else {
				InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
			}
			break;
			
		// Covers INIT_NOT_STARTED and INIT_INVALID_DATA, for which no SDK result will ever arrive.
		default:
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
			break;
		}
	}
	
	/**
	 * Runs on the UI thread, from init or from a retry in requestInterstitialAd.
	 */
	private void initAdAgent() {
		// initialize the supersonic api
		try {
			
			// A publisher from an earlier init is released before a new one is created.
			if(mAdsAgent != null) {
				// if an agent was already set, we release the manager and then the publisher
				SuperSonicManager.sharedInstance().releasePublisher();
				mAdsAgent = null;
			}
			
			mAdsAgent = SuperSonicManager.sharedInstance().createPublisher();
			
			HashMap<String, String> extraParams = null;
			
			// In test mode the SDK gets the extra parameter demoCampaigns=1; otherwise null is
			// passed.
			if (mEnableTestMode) {
				extraParams = new HashMap<String, String>();
				extraParams.put("demoCampaigns", "1");  //$NON-NLS-1$  //$NON-NLS-2$
			}
			
			// Set before the SDK call so that a request arriving before the SDK answers is
			// deferred rather than failed.
			mInitState = InitState.INIT_IN_PROGRESS;
			mAdsAgent.initRewardedVideo(mApplicationIdentifier, getUserIdentifier(), extraParams, this);
			SuperSonicManager.sharedInstance().registerCurrencyUpdateListener(this);
			if(mEnableDebugLogs) SuperSonicManager.sharedInstance().enableDebugLogs();
			
			// Reached only if every step above completed; any exception leaves the backend in
			// INIT_INVALID_DATA with no publisher.
			mHasValidData = true;
			
		} catch (Exception e) {
			mAdsAgent = null;
			mInitState = InitState.INIT_INVALID_DATA;
			mHasValidData = false;
		}
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.InterstitialBackend#isInterstitialReady()
	 */
	@Override
	public boolean isInterstitialReady() {
		if(this.mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + this.mModuleIdentifier + "): isInterstitialReady()");  //$NON-NLS-1$  //$NON-NLS-2$
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
		}
		// Ready only when the SDK reported an offer and requestInterstitial has been called since
		// the last show.
		return mHasOffersReady && mHasInterstitalRequested;
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.InterstitialBackend#showInterstitial()
	 */
	@Override
	public void showInterstitial() {
		Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(InterstitialBackendSuperSonic.this.mEnableDebugLogs) {
					Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + InterstitialBackendSuperSonic.this.mModuleIdentifier + "): showInterstitial()");  //$NON-NLS-1$  //$NON-NLS-2$
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
				}
				
				// Only the request flag is checked here, not mHasOffersReady, and the flag is
				// cleared on both paths, so each show needs a new requestInterstitial.
				if (mHasValidData && mHasInterstitalRequested) {
					mHasInterstitalRequested = false;
					mAdsAgent.showRewardedVideo();
				} else {
					// no ad ready
					mHasInterstitalRequested = false;
					// Reporting a dismissal lets the caller's flow continue as if an ad had been
					// closed.
					InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.supersonicads.sdk.listeners.OnRewardedVideoListener#onRVInitSuccess(com.supersonicads.sdk.data.AdUnitsReady)
	 */
	@Override
	public void onRVInitSuccess(AdUnitsReady campaign) {
		if(mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVInitSuccess()");  //$NON-NLS-1$  //$NON-NLS-2$
			Log.i(LOG_TAG, "    Available Ads: " + campaign.getNumOfAdUnits());  //$NON-NLS-1$
			Log.i(LOG_TAG, "    Total Credits: " + campaign.getTotalNumberCredits());  //$NON-NLS-1$
			Log.i(LOG_TAG, "    TFirst Ad Credits: " + campaign.getFirstCampaignCredits());  //$NON-NLS-1$
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
		}
		
		mInitState = InitState.INIT_SUCCESS;
		int numOfUnits = 0;
		int firstAdCredits = 0;
		
		// The SDK delivers these counts as strings.
		try {
			numOfUnits = Integer.parseInt(campaign.getNumOfAdUnits());
			firstAdCredits = Integer.parseInt(campaign.getFirstCampaignCredits());
		}
		catch(NumberFormatException e) {
			numOfUnits = 0;
		}
		
		if ((numOfUnits > 0) && (firstAdCredits > 0)) {
			mHasOffersReady = true;
			mFirstAdCredits = firstAdCredits;
		} else {
			mHasOffersReady = false;
			mFirstAdCredits = 0;
		}
		
		// show deferred ad (if requested)
		if(mHasPendingRequest) {
			// The flag is cleared before the replay, so requestInterstitialAd now sees
			// INIT_SUCCESS and answers directly.
			mHasPendingRequest = false;
			requestInterstitialAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.supersonicads.sdk.listeners.OnRewardedVideoListener#onRVInitFail(java.lang.String)
	 */
	@Override
	public void onRVInitFail(String description) {
		if(mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVInitFail()");  //$NON-NLS-1$  //$NON-NLS-2$
			Log.i(LOG_TAG, "    Description: " + description);  //$NON-NLS-1$
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
		}

		// INIT_FAILED makes the next requestInterstitial call initAdAgent again.
		mInitState = InitState.INIT_FAILED;
		mHasOffersReady = false;
		mFirstAdCredits = 0;
		
		if(mHasPendingRequest) {
			mHasPendingRequest = false;
			// Only a request that was waiting on this init receives the failure; requests made
			// later trigger a retry instead.
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
		}
	}

	/* (non-Javadoc)
	 * @see com.supersonicads.sdk.listeners.OnRewardedVideoListener#onRVAdCredited(int)
	 *
	 * The credited amount is not issued here; a currency update is requested and the
	 * reward is reported from onReceivedCurrency.
	 */
	@Override
	public void onRVAdCredited(int credits) {
		if(mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVAdCredited()");  //$NON-NLS-1$  //$NON-NLS-2$
			Log.i(LOG_TAG, "    Credits: " + credits);  //$NON-NLS-1$
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
		}
		
		// The reward is delivered later by onReceivedCurrency with the amount the manager reports.
		SuperSonicManager.sharedInstance().requestCurrencyUpdate();	
	}

	/* (non-Javadoc)
	 * @see com.supersonicads.sdk.listeners.OnRewardedVideoListener#onRVNoMoreOffers()
	 */
	@Override
	public void onRVNoMoreOffers() {
		if(mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVNoMoreOffers()");  //$NON-NLS-1$  //$NON-NLS-2$
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
		}
		
		mInitState = InitState.INIT_SUCCESS;  // we no longer have a failure since we know there are no more offers
		// A pending request replayed below therefore ends in the failure branch of INIT_SUCCESS.
		mHasOffersReady = false;
		mFirstAdCredits = 0;
		
		// show deferred ad (if requested)
		if(mHasPendingRequest) {
			mHasPendingRequest = false;
			requestInterstitialAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.supersonicads.sdk.listeners.OnRewardedVideoListener#onRVAdClosed()
	 */
	@Override
	public void onRVAdClosed() {
		if(mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVAdClosed()");  //$NON-NLS-1$  //$NON-NLS-2$
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
		}

		// The dismissal goes out first; the reward, if any, follows separately through
		// onReceivedCurrency.
		InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		
		SuperSonicManager.sharedInstance().requestCurrencyUpdate();
	}

	/* (non-Javadoc)
	 * @see com.supersonicads.sdk.listeners.OnRewardedVideoListener#onRVGeneric(java.lang.String, java.lang.String)
	 */
	@Override
	public void onRVGeneric(String arg0, String arg1) {
		if(this.mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + this.mModuleIdentifier + "): onRVGeneric()");  //$NON-NLS-1$  //$NON-NLS-2$
			Log.i(LOG_TAG, "    Arg0: " + arg0);  //$NON-NLS-1$
			Log.i(LOG_TAG, "    Arg1: " + arg1);  //$NON-NLS-1$
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.InterstitialBackend#getUserIdentifier()
	 */
	@Override
	public String getUserIdentifier() {
		if (this.mEnableDebugLogs) {
			if(!Utility.isRunningOnMainThread()) {
				Log.w(LOG_TAG, "InterstitialBackendSuperSonic(" + this.mModuleIdentifier + "): getUserIdentifier()");  //$NON-NLS-1$  //$NON-NLS-2$
				Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");  //$NON-NLS-1$
			}
		}
		
		// The user identifier decides whether init starts the SDK, because an empty string from
		// Utility.getUuid blocks initAdAgent.
		if(this.mEnableTestMode) {
			return "SampleStudio";  // testmode -> compatible user id  //$NON-NLS-1$
		} else {
			return Utility.getUuid();
		}
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.InterstitialBackend#getApplicationName()
	 */
	@Override
	public String getApplicationName() {
		if (this.mEnableDebugLogs) {
			if(!Utility.isRunningOnMainThread()) {
				Log.w(LOG_TAG, "InterstitialBackendSuperSonic(" + this.mModuleIdentifier + "): getApplicationName()");  //$NON-NLS-1$  //$NON-NLS-2$
				Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");  //$NON-NLS-1$
			}
		}
		
		// Null until init has read the backend data, and stays null if the key is absent.
		return mApplicationName;
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.SuperSonicCurrencyUpdateListener#onReceivedCurrency(int)
	 */
	@Override
	public void onReceivedCurrency(int amount) {
		if(this.mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + this.mModuleIdentifier + "): onReceivedCurrency()");  //$NON-NLS-1$  //$NON-NLS-2$
			Log.i(LOG_TAG, "    Amount: " + amount);  //$NON-NLS-1$
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());  //$NON-NLS-1$
		}
		// Zero or negative amounts are ignored, so a currency update with nothing new sends no
		// callback.
		if (amount > 0) {
			InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, amount);
		}
	}
	
}

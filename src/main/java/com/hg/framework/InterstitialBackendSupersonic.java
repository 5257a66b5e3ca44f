/*
 * Exposes the Supersonic rewarded-video SDK as an interstitial backend. A publisher object is
 * obtained from the shared SupersonicManager and initialised asynchronously. Both init and
 * doRequestInterstitial can start that initialisation, and the listener callbacks set three flags
 * (init complete, init success, offers ready) that the request, readiness and show methods read.
 * Rewards reach InterstitialManager in one of two ways. With local callbacks they come straight
 * from the SDK's reward placement; otherwise the manager is asked for a currency update after each
 * reward or close, and the amount arrives through onReceivedCurrency. An initialisation that fails
 * is retried on the next request.
 */
package com.hg.framework;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.HashMap;

public class InterstitialBackendSupersonic extends AbstractInterstitialBackend implements
        RewardedVideoListener, SupersonicCurrencyUpdateListener {
    /**
     * Debug logs, local callbacks and test mode default to false, and the timeout keeps the
     * inherited value when its key is absent. On failure, one error log lists each missing item
     * before IllegalArgumentException is thrown.
     */
    public InterstitialBackendSupersonic(String moduleIdentifier, HashMap<String, String> backendData) {
        super(moduleIdentifier, backendData);
        mLogTag = LOG_TAG;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
        mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
        mApplicationName = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_NAME, backendData, null);
        mUseLocalCallbacks = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_LOCAL_CALLBACKS, backendData, false);
        // Must be assigned before getUserIdentifier is first called below, because in test mode
        // the user identifier is a fixed string instead of the installation ID.
        mEnableTestMode = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_TESTMODE, backendData, false);
        mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, backendData, mRequestTimeout);
        // Construction succeeds only with an identifier, a name unless local callbacks are used,
        // and a user identifier. getUserIdentifier must not return null, or length() throws.
        if (mApplicationIdentifier != null && (mUseLocalCallbacks || mApplicationName != null) && getUserIdentifier().length() != 0) {
            return;
        }
        StringBuffer message = new StringBuffer();
        message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ctor()\n");
        message.append("    ERROR creating the plugin");
        if (mApplicationIdentifier == null) {
            message.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to specifiy a correct identifier");
        }
        if (!mUseLocalCallbacks && mApplicationName == null) {
            message.append("\n    Missing application name, use ").append(BACKEND_KEY_APPLICATION_NAME).append(" to specifiy a correct identifier");
        }
        if (getUserIdentifier().length() == 0) {
            message.append("\n    Missing user identifier, there was an error creating or retrieving the user identifier");
        }
        FrameworkWrapper.logError(message.toString());
        throw new IllegalArgumentException("Failed to create InterstitialBackend-Supersonic module: " + mModuleIdentifier);
    }

    @Override
    public void init() {
        super.init();
        // The flags are reset so that init starts from the uninitialised state; mAdsAgent is kept,
        // so initAdAgent reuses an existing publisher.
        mHasOffersReady = false;
        mInterstitialInitComplete = false;
        mInterstitialInitSuccess = false;
        // Currency updates only feed the non-local reward path, so the listener is registered only
        // when local callbacks are off.
        if (!mUseLocalCallbacks) {
            SupersonicManager.sharedInstance().registerCurrencyUpdateListener(this);
        }
        if (mEnableDebugLogs) {
            SupersonicManager.sharedInstance().enableDebugLogs();
        }
        initAdAgent();
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): init()\n");
            message.append("    Application ID: ").append(mApplicationIdentifier).append("\n");
            message.append("    Application Name: ").append(mApplicationName).append("\n");
            message.append("    Use local callbacks: ").append(mUseLocalCallbacks ? "Yes" : "No").append("\n");
            message.append("    User ID: ").append(getUserIdentifier()).append("\n");
            message.append("    TestMode: ").append(mEnableTestMode).append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
    }

    @Override
    public void dispose() {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): dispose()\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        // The shared publisher is released only if one was obtained.
        if (mAdsAgent != null) {
            SupersonicManager.sharedInstance().releasePublisher();
        }
    }

    /**
     * Result by state: with no publisher it is FAILED; while init is pending it is REQUESTED.
     * After a successful init it is AVAILABLE if the last availability callback reported true, and
     * FAILED otherwise. After a failed init the complete flag is cleared, init is restarted and
     * REQUESTED is returned. Example: onRewardedVideoInitFail leaves complete=true and
     * success=false, so the next call re-runs initAdAgent and reports REQUESTED.
     */
    @Override
    public InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
        InterstitialManager.InterstitialRequestStatus result;
        // mAdsAgent is null only before any publisher exists or after initAdAgent caught an
        // exception, so requests keep failing until init runs again.
        if (mAdsAgent == null) {
            result = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
        } else {
            if (mInterstitialInitComplete) {
                if (mInterstitialInitSuccess) {
                    result = mHasOffersReady ? InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_AVAILABLE : InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
                    return result;
                }
                // a failed initialization is retried on the next request
                mInterstitialInitComplete = false;
                initAdAgent();
            }
            result = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
        }
        return result;
    }

    /**
     * Creates the publisher at most once, then attaches this listener and starts rewarded-video
     * init with the application ID and user identifier. Any exception releases the publisher,
     * clears mAdsAgent and routes a locally built error through onRewardedVideoInitFail. A
     * synchronous failure therefore leaves the same flags as an asynchronous one: complete true,
     * success false.
     */
    private void initAdAgent() {
        try {
            if (mAdsAgent == null) {
                mAdsAgent = SupersonicManager.sharedInstance().createPublisher();
            }
            mAdsAgent.setRewardedVideoListener(this);
            mAdsAgent.initRewardedVideo(FrameworkWrapper.getActivity(), mApplicationIdentifier, getUserIdentifier());
        } catch (Exception ex) {
            SupersonicManager.sharedInstance().releasePublisher();
            mAdsAgent = null;
            onRewardedVideoInitFail(new SupersonicError(510, "Failed to initialize"));
        }
    }

    @Override
    public boolean hasInterstitialReady() {
        // Reads the volatile flag written by onVideoAvailabilityChanged; init and an init failure
        // both clear it.
        return mHasOffersReady;
    }

    @Override
    protected int getInterstitialReward() {
        // Returns -1 rather than a configured amount; reward amounts reach InterstitialManager
        // separately through fireOnRewardedInterstitialFinished.
        return -1;
    }

    @Override
    public boolean doShowInterstitial() {
        boolean result;
        // Showing needs a publisher and an init that completed successfully; mHasOffersReady is
        // not consulted. A true result means only that the show call was made.
        if (mAdsAgent == null || !mInterstitialInitComplete || !mInterstitialInitSuccess) {
            result = false;
        } else {
            mAdsAgent.showRewardedVideo();
            result = true;
        }
        return result;
    }

    //---------------------------------------------------------
    // RewardedVideoListener
    //---------------------------------------------------------

    @Override
    public void onRewardedVideoInitSuccess() {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoInitSuccess()\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        // Only marks init as done. Availability still arrives separately through
        // onVideoAvailabilityChanged, so mHasOffersReady is left unchanged.
        mInterstitialInitComplete = true;
        mInterstitialInitSuccess = true;
    }

    @Override
    public void onRewardedVideoInitFail(SupersonicError error) {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoInitFail()");
            // error is checked for null before its code and message are logged.
            if (error != null) {
                message.append("\n    Error Code: ").append(error.getErrorCode());
                message.append("\n    Error Message: ").append(error.getErrorMessage());
            }
            message.append("\n    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        // Leaves complete=true and success=false, the exact state that doRequestInterstitial
        // treats as a reason to retry.
        mHasOffersReady = false;
        mInterstitialInitComplete = true;
        mInterstitialInitSuccess = false;
        onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoAdOpened()\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
    }

    @Override
    public void onRewardedVideoShowFail(SupersonicError error) {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoShowFail()\n");
            message.append("    Error Code: ").append(error.getErrorCode()).append("\n");
            message.append("    Error Message: ").append(error.getErrorMessage()).append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        // A show failure is reported to InterstitialManager as a dismissal; no separate failure
        // event is fired.
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoAdClosed()\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
        // Without local callbacks the reward comes from the server-side currency balance, so
        // closing the ad triggers a refresh. Any positive amount then arrives in
        // onReceivedCurrency.
        if (!mUseLocalCallbacks) {
            SupersonicManager.sharedInstance().requestCurrencyUpdate();
        }
    }

    @Override
    public void onVideoAvailabilityChanged(boolean isAvailable) {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVideoAvailabilityChanged()\n");
            message.append("    Has Ads available: ").append(isAvailable ? "Yes" : "No").append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        // The flag follows every availability change: true notifies the base class that an ad was
        // received, and false reports no fill.
        mHasOffersReady = isAvailable;
        if (mHasOffersReady) {
            onInterstitialReceived();
        } else {
            onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }
    }

    @Override
    public void onVideoStart() {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVideoStart()\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
    }

    @Override
    public void onVideoEnd() {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVideoEnd()\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        int amount = placement.getRewardAmount();
        String name = placement.getRewardName();
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRVAdCredited()\n");
            message.append("    Reward Name: ").append(name).append("\n");
            message.append("    Reward Amount: ").append(amount).append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        // With local callbacks, a positive placement amount is forwarded directly, and zero or
        // negative amounts fire nothing. Example: amount 5 fires
        // fireOnRewardedInterstitialFinished(module, 5) at once. Without local callbacks only a
        // currency refresh is requested.
        if (mUseLocalCallbacks) {
            if (amount > 0) {
                InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, amount);
            }
        } else {
            SupersonicManager.sharedInstance().requestCurrencyUpdate();
        }
    }

    //---------------------------------------------------------
    // SupersonicCurrencyUpdateListener
    //---------------------------------------------------------

    @Override
    public String getUserIdentifier() {
        // Warns only when debug logs are on and the caller is off the main thread; the value is
        // returned either way.
        if (mEnableDebugLogs && !FrameworkWrapper.isRunningOnMainThread()) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): getUserIdentifier()\n");
            message.append("    WARNING: Method should be called on the main UI thread");
            FrameworkWrapper.logWarning(message.toString());
        }
        // Test mode returns a fixed non-empty identifier, so the constructor's length check passes
        // in test mode whatever the installation ID is.
        return mEnableTestMode ? "ExampleStudio" : FrameworkWrapper.getUniqueInstallationID();
    }

    @Override
    public String getApplicationName() {
        if (mEnableDebugLogs && !FrameworkWrapper.isRunningOnMainThread()) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): getApplicationName()\n");
            message.append("    WARNING: Method should be called on the main UI thread");
            FrameworkWrapper.logWarning(message.toString());
        }
        // May be null when local callbacks are used, since the constructor requires a name only
        // when they are off.
        return mApplicationName;
    }

    @Override
    public void onReceivedCurrency(int amount) {
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onReceivedCurrency()\n");
            message.append("    Reward Amount: ").append(amount).append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
        // Only positive amounts are forwarded; an update of zero or less fires nothing.
        if (amount > 0) {
            InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, amount);
        }
    }

    /**
     * Keys looked up in backendData by the constructor.
     */
    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "supersonic.application.identifier";
    private static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";
    private static final String BACKEND_KEY_USE_LOCAL_CALLBACKS = "supersonic.use.local.callbacks";
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "supersonic.debug.logs";
    private static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";
    private static final String BACKEND_KEY_REQUEST_TIMEOUT = "supersonic.request.timeout";
    private static final String LOG_TAG = "InterstitialBackendSupersonic";

    private final String mApplicationIdentifier;
    private final String mApplicationName;
    /**
     * Selects the reward path: true takes amounts from the SDK placement, false from
     * SupersonicManager currency updates.
     */
    private final boolean mUseLocalCallbacks;
    private final boolean mEnableTestMode;

    /**
     * volatile so that writes from the availability callback are visible to hasInterstitialReady
     * and doRequestInterstitial on other threads.
     */
    private volatile boolean mHasOffersReady;
    /**
     * Set true by either init callback. It is cleared only by init and by doRequestInterstitial
     * when it retries a failed init.
     */
    private boolean mInterstitialInitComplete;
    private boolean mInterstitialInitSuccess;

    /**
     * Null until initAdAgent creates it, and set back to null when initialisation throws.
     */
    private Supersonic mAdsAgent;
}

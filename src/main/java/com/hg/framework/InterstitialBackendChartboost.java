/*
 * Adapts the Chartboost SDK to the framework's interstitial backend contract. The constructor
 * reads and checks its configuration, and init starts the SDK and registers for activity lifecycle
 * callbacks. The request, readiness and show methods all address one fixed location, "Game
 * Screen". SDK events arrive on an inner delegate, which passes caching results to the base class
 * hooks and passes display, dismiss and click events to InterstitialManager, keyed by the module
 * identifier. While registered, the lifecycle overrides relay the activity's state changes to the
 * SDK; dispose unregisters and then destroys the SDK session.
 */
package com.hg.framework;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;

public class InterstitialBackendChartboost extends AbstractInterstitialBackend implements
        IActivityLifecycleListener {
    /**
     * Debug logs default to false, and the request timeout keeps the inherited mRequestTimeout
     * value when its key is absent. Both identifier and signature are required: if either is null,
     * one error log lists each missing key and IllegalArgumentException is thrown, so a
     * constructed instance always holds both credentials.
     */
    public InterstitialBackendChartboost(String moduleIdentifier, HashMap<String, String> backendData) {
        super(moduleIdentifier, backendData);
        mLogTag = LOG_TAG;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
        mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
        mApplicationSignature = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_SIGNATURE, backendData, null);
        mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, backendData, mRequestTimeout);
        // The early return is the success path; everything below only runs when at least one
        // credential is missing.
        if (mApplicationIdentifier != null && mApplicationSignature != null) {
            return;
        }
        StringBuffer message = new StringBuffer();
        message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ctor()\n");
        message.append("    ERROR creating the plugin");
        if (mApplicationIdentifier == null) {
            message.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to set a valid identifier");
        }
        if (mApplicationSignature == null) {
            message.append("\n    Missing application signature, use ").append(BACKEND_KEY_APPLICATION_SIGNATURE).append(" to set a valid signature");
        }
        FrameworkWrapper.logError(message.toString());
        throw new IllegalArgumentException("Failed to create InterstitialBackend-Chartboost module: " + mModuleIdentifier);
    }

    @Override
    public void init() {
        super.init();
        // The delegate must exist before setDelegate below; it is kept in mDelegate for the
        // lifetime of this backend.
        mDelegate = new ChartboostDelegateImpl();

        Activity activity = FrameworkWrapper.getActivity();
        // The SDK is started with the credentials, then caching and the delegate are configured,
        // and then onCreate and onStart are sent for the current activity. They are sent here
        // because this backend registers as a lifecycle listener only afterwards, so the
        // activity's earlier callbacks never reached the SDK.
        Chartboost.startWithAppId(activity, mApplicationIdentifier, mApplicationSignature);
        // With auto-caching off, an ad is fetched only when doRequestInterstitial calls
        // cacheInterstitial.
        Chartboost.setAutoCacheAds(false);
        Chartboost.setDelegate(mDelegate);
        Chartboost.onCreate(activity);
        if (mEnableDebugLogs) {
            Chartboost.setLoggingLevel(CBLogging.Level.INTEGRATION);
        }
        Chartboost.onStart(activity);
        // Registered last so that lifecycle relays begin only once the SDK has been started;
        // dispose removes this registration.
        PluginRegistry.registerActivityLifecycleListener(this);
        if (mEnableDebugLogs) {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): init()\n");
            message.append("    Identifier: ").append(mApplicationIdentifier).append("\n");
            message.append("    Signature: ").append(mApplicationSignature).append("\n");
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
        PluginRegistry.unregisterActivityLifecycleListener(this);
        // Unregistering comes first so that no further lifecycle relay reaches the SDK after
        // onDestroy.
        Chartboost.onDestroy(FrameworkWrapper.getActivity());
    }

    @Override
    public InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
        // Only starts a fetch for the fixed location and reports INTERSTITIAL_REQUESTED at once.
        // The outcome arrives later through didCacheInterstitial or didFailToLoadInterstitial on
        // the delegate.
        Chartboost.cacheInterstitial("Game Screen");
        return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
    }

    @Override
    public boolean hasInterstitialReady() {
        // Asks the SDK directly, so readiness reflects the SDK's cache for the same location; this
        // class keeps no readiness flag of its own.
        return Chartboost.hasInterstitial("Game Screen");
    }

    @Override
    public boolean doShowInterstitial() {
        // Returns true unconditionally; the actual presentation is reported later by
        // didDisplayInterstitial.
        Chartboost.showInterstitial("Game Screen");
        return true;
    }

    /**
     * Nothing is relayed for onCreate or onRestart; init already sent onCreate to the SDK once.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        Chartboost.onStart(FrameworkWrapper.getActivity());
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        Chartboost.onResume(FrameworkWrapper.getActivity());
    }

    @Override
    public void onPause() {
        Chartboost.onPause(FrameworkWrapper.getActivity());
    }

    @Override
    public void onStop() {
        Chartboost.onStop(FrameworkWrapper.getActivity());
    }

    @Override
    public void onDestroy() {
        Chartboost.onDestroy(FrameworkWrapper.getActivity());
    }

    /**
     * Each callback logs when debug logs are enabled and then maps the SDK event to a framework
     * notification. The location argument is only logged and is not compared with the fixed
     * location.
     */
    private class ChartboostDelegateImpl extends ChartboostDelegate {

        @Override
        public void didCacheInterstitial(String location) {
            if (mEnableDebugLogs) {
                StringBuffer message = new StringBuffer();
                message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didCacheInterstitial()\n");
                message.append("    Location: ").append(location).append("\n");
                message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(message.toString());
            }
            onInterstitialReceived();
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            if (mEnableDebugLogs) {
                StringBuffer message = new StringBuffer();
                message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didFailToLoadInterstitial()\n");
                message.append("    Location: ").append(location).append("\n");
                message.append("    Error: ").append(error.name()).append("\n");
                message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(message.toString());
            }
            // Every load failure is reported as no fill, whatever the SDK error value.
            onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }

        @Override
        public void didClickInterstitial(String location) {
            if (mEnableDebugLogs) {
                StringBuffer message = new StringBuffer();
                message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didClickInterstitial()\n");
                message.append("    Location: ").append(location).append("\n");
                message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(message.toString());
            }
            // A click is reported to InterstitialManager as the user leaving the application.
            InterstitialManager.fireOnLeaveApplication(mModuleIdentifier);
        }

        @Override
        public void didDismissInterstitial(String location) {
            if (mEnableDebugLogs) {
                StringBuffer message = new StringBuffer();
                message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didDismissInterstitial()\n");
                message.append("    Location: ").append(location).append("\n");
                message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(message.toString());
            }
            InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            if (mEnableDebugLogs) {
                StringBuffer message = new StringBuffer();
                message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didDisplayInterstitial()\n");
                message.append("    Location: ").append(location).append("\n");
                message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(message.toString());
            }
            InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
        }
    };

    /**
     * Keys looked up in backendData by the constructor.
     */
    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "chartboost.application.identifier";
    private static final String BACKEND_KEY_APPLICATION_SIGNATURE = "chartboost.application.signature";
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "chartboost.debug.logs";
    private static final String BACKEND_KEY_REQUEST_TIMEOUT = "chartboost.request.timeout";
    private static final String LOG_TAG = "IntersititialBackendChartboost";

    /**
     * Non-null after construction, because the constructor throws when either credential is
     * missing.
     */
    private final String mApplicationIdentifier;
    private final String mApplicationSignature;
    private ChartboostDelegateImpl mDelegate;
}

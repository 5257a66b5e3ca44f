/*
 * Adapts Google Mobile Ads interstitials to the framework's backend. Each doRequestInterstitial
 * builds a new InterstitialView from the app id, test devices and DFP flag, attaches the listener
 * created in init(), starts loading, and reports the request as pending. The outcome arrives
 * through AdListenerImpl: a load sets mInterstitialLoaded and notifies the base class, while a
 * failure drops the view. init() must run before any request, because the listener is created
 * there. Showing consumes the view, so each loaded ad is shown at most once; open, close and
 * leave-application events are forwarded to InterstitialManager.
 */
package com.hg.framework;

import com.google.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.hg.framework.InterstitialManager.InterstitialErrors;
import com.hg.framework.InterstitialManager.InterstitialRequestStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class InterstitialBackendAdmob extends AbstractInterstitialBackend {
	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------

	private static final String BACKEND_KEY_DEBUG_LOGS = "admob.debug.logs";
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "admob.application.identifier";
	private static final String BACKEND_KEY_REQUEST_TIMEOUT = "admob.request.timeout";
	/**
	 * Holds semicolon-separated device ids added to the test device set.
	 */
	private static final String BACKEND_KEY_TEST_DEVICES = "admob.test.devices";
	private static final String BACKEND_KEY_USE_DFP = "admob.use.dfp";

	private static String LOG_TAG = "InterstitialBackendAdmob";

	// -------------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------------

	private AdListenerImpl mDelegate;

	private final boolean mUseDfp;

	private final String mApplicationIdentifier;
	/**
	 * Always contains the emulator id plus any configured ids.
	 */
	private final Set<String> mTestDevices;

	/**
	 * Holds the view from doRequestInterstitial until it is shown or fails to load.
	 */
	private volatile InterstitialView mInterstitialView;

	/**
	 * Set when the view from the last request has loaded its ad.
	 */
	private volatile boolean mInterstitialLoaded;

	// -------------------------------------------------------------------------
	// Special and Complex Methods
	// -------------------------------------------------------------------------

	public InterstitialBackendAdmob(String moduleIdentifier, HashMap<String, String> backendData) {
		super(moduleIdentifier, backendData);
		mLogTag = LOG_TAG;

		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_DEBUG_LOGS, backendData, false);
		mUseDfp = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_DFP, backendData, false);
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
		mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, backendData, mRequestTimeout);
		mTestDevices = new HashSet<String>();
		mTestDevices.add(AdRequest.TEST_EMULATOR);

		String testDevices = FrameworkWrapper.getStringProperty(BACKEND_KEY_TEST_DEVICES, backendData, null);
		if (testDevices != null) {
			// For example, "abc;def" adds two entries next to the emulator id.
			String[] tokens = testDevices.split(";");
			if (tokens != null) {
				for (int i = 0; i < tokens.length; ++i) {
					mTestDevices.add(tokens[i]);
				}
			}
		}

		this.mInterstitialView = null;

		// The application identifier is required; without it the constructor logs the problem and
		// throws, so no instance is created.
		if (mApplicationIdentifier == null) {

			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("ctor()").append("\n");
			errorMessage.append("    ERROR creating the plugin");
			if (mApplicationIdentifier == null) {
				errorMessage.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to set a valid identifier");
			}

			FrameworkWrapper.logError(errorMessage.toString());
			throw new IllegalArgumentException("Failed to create InterstitialBackend-Admob module: " + mModuleIdentifier);
		}

	}

	@Override
	public void init() {
		super.init();

		// Each request attaches this same listener instance to its new view.
		this.mDelegate = new AdListenerImpl();

		if (mEnableDebugLogs) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("init()").append("\n");
			errorMessage.append("    Application Identifier: ").append(mApplicationIdentifier).append("\n");
			errorMessage.append("    DFP enabled: ").append(mUseDfp ? "true" : "false").append("\n");
			errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(errorMessage.toString());
		}
	}

	@Override
	public void dispose() {
		if (mEnableDebugLogs) {
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("dispose()").append("\n");
			errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(errorMessage.toString());
		}

	}

	@Override
	public InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {

		// Cleared before the new view is created, so a load from an earlier request does not count
		// as ready.
		this.mInterstitialLoaded = false;
		this.mInterstitialView = new InterstitialView(this.mUseDfp, mApplicationIdentifier, mTestDevices);
		this.mInterstitialView.setAdListener(mDelegate);
		this.mInterstitialView.loadRequest();

		// Always pending; readiness is reported later by AdListenerImpl.
		return InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
	}

	@Override
	public boolean doShowInterstitial() {
		boolean show = false;
		if (hasInterstitialReady()) {
			this.mInterstitialView.show();
			// Dropping the view makes hasInterstitialReady false even though mInterstitialLoaded
			// stays true, so a shown ad cannot be shown twice.
			this.mInterstitialView = null;
			show = true;
		}
		return show;
	}

	@Override
	public boolean hasInterstitialReady() {
		// True once the view from doRequestInterstitial has loaded, until it is shown.
		return this.mInterstitialView != null && this.mInterstitialLoaded;
	}

	// -------------------------------------------------------------------------
	// InnerClasses
	// -------------------------------------------------------------------------

	private class AdListenerImpl extends AdListener {
		@Override
		public void onAdLoaded() {
			if (mEnableDebugLogs) {

				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdLoaded()").append("\n");
				errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(errorMessage.toString());
			}

			// Set before notifying the base class, so hasInterstitialReady already returns true
			// during that notification.
			mInterstitialLoaded = true;
			onInterstitialReceived();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			if (mEnableDebugLogs) {

				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdFailedToLoad()").append("\n");
				errorMessage.append("    Error Code: ").append(errorCode).append("\n");
				errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(errorMessage.toString());
			}

			// Every error code is reported as no fill; dropping the view keeps
			// hasInterstitialReady false until the next request.
			mInterstitialView = null;
			onInterstitialFailed(InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		}

		@Override
		public void onAdOpened() {
			if (mEnableDebugLogs) {

				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdOpened()").append("\n");
				errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(errorMessage.toString());
			}
			// Open, close and leave-application events carry no state here; they are only
			// forwarded to InterstitialManager under this module's identifier.
			InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
		}

		@Override
		public void onAdClosed() {
			if (mEnableDebugLogs) {

				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdClosed()").append("\n");
				errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(errorMessage.toString());
			}
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}

		@Override
		public void onAdLeftApplication() {
			if (mEnableDebugLogs) {

				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdLeftApplication()").append("\n");
				errorMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(errorMessage.toString());
			}
			InterstitialManager.fireOnLeaveApplication(mModuleIdentifier);
		}
	}

}

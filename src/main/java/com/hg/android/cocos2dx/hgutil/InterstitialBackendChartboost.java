/*
 * Connects the Chartboost SDK to the InterstitialBackend calls and turns its delegate callbacks
 * into InterstitialManager events for one module. Setup, requests and showing are posted to the UI
 * thread with runOnUiThread, while isInterstitialReady runs on the caller's thread. init starts
 * and configures the SDK and registers for activity lifecycle events, which are then passed on to
 * the SDK. The hasPendingCacheRequest flag links requestInterstitial to the later
 * didCacheInterstitial or didFailToLoadInterstitial callback, so each cache this class starts
 * gives one received or failed event.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.hg.android.cocos2dx.Application;

import java.util.HashMap;

public class InterstitialBackendChartboost extends ChartboostDelegate implements InterstitialBackend, IActivityLifecycleListener {
  static final String LOG_TAG = "IntersititialBackend-Chartboost";
  
  public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "chartboost.application.identifier";
  public static final String BACKEND_KEY_APPLICATION_SIGNATURE = "chartboost.application.signature";
  public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "chartboost.debug.logs";
  
  private String moduleIdentifier;
  /**
   * Set only when requestInterstitial starts a cache and cleared by the first cache or
   * load-failure callback, so at most one outcome event fires per request.
   */
  private boolean hasPendingCacheRequest;
  /**
   * Assigned inside init's UI-thread runnable, so calls made before that runnable runs see false
   * and log nothing.
   */
  private boolean mEnableDebugLogs;

  @Override
  public void init(final String moduleId, final HashMap<String, String> backendData) {
    final Activity activity = Application.getInstance();
    // moduleIdentifier is also assigned here, so runnables posted later by requestInterstitial or
    // showInterstitial see it, because posted runnables run in order.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        moduleIdentifier = moduleId;
        
        mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
        String applicationIdentifier = Utility.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
        String applicationSignature = Utility.getStringProperty(BACKEND_KEY_APPLICATION_SIGNATURE, backendData, null);
        if (mEnableDebugLogs) {
          Log.i(LOG_TAG, "InterstitialBackendChartboost: init("+moduleId+")");
          Log.i(LOG_TAG, "    Identifier: "+applicationIdentifier);
          // Only whether a signature is present is logged, never its value.
          Log.i(LOG_TAG, "    Signature: "+(applicationSignature != null ? "****" : null));
          Log.i(LOG_TAG, "    Thread: "+Thread.currentThread().getName()+"/"+Thread.currentThread().getId()); 
        }
        
        Chartboost.startWithAppId(Application.getInstance(), applicationIdentifier, applicationSignature);
        Chartboost.setImpressionsUseActivities(true);
        // With auto-caching off, ads load only through the explicit cacheInterstitial call in
        // requestInterstitial, which is the load that hasPendingCacheRequest tracks.
        Chartboost.setAutoCacheAds(false);
        Chartboost.setDelegate(InterstitialBackendChartboost.this);
        Chartboost.onCreate(Application.getInstance());
        if (mEnableDebugLogs) {
          Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        }
        // The lifecycle listener is registered only after this, so the start for the current
        // activity is sent to the SDK here directly.
        Chartboost.onStart(Application.getInstance());
        
        PluginRegistry.registerActivityLifecycleListener(InterstitialBackendChartboost.this);
      }
    });

  }

  @Override
  public void dispose() {
    Activity activity = Application.getInstance();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mEnableDebugLogs) {
          Log.i(LOG_TAG, "InterstitialBackendChartboost: dispose()");
          Log.i(LOG_TAG, "    Thread: "+Thread.currentThread().getName()+"/"+Thread.currentThread().getId());
        }
        // Unregistering first stops the lifecycle methods below from forwarding to the SDK after
        // it is destroyed.
        PluginRegistry.unregisterActivityLifecycleListener(InterstitialBackendChartboost.this);
        Chartboost.onDestroy(Application.getInstance());
      }
    });
  }

  @Override
  public void requestInterstitial() {
    Activity activity = Application.getInstance();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mEnableDebugLogs) {
          Log.i(LOG_TAG, "InterstitialBackendChartboost: requestInterstitial("+moduleIdentifier+")");
          Log.i(LOG_TAG, "    Thread: "+Thread.currentThread().getName()+"/"+Thread.currentThread().getId());
        }
        // When an ad is already cached it is reported at once and no flag is set. Otherwise a
        // cache is requested, and the flag lets the delegate callbacks report the outcome.
        if (Chartboost.hasInterstitial("Game Screen")) {
          InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
        }
        else {
          Chartboost.cacheInterstitial("Game Screen");
          hasPendingCacheRequest = true;
        }
        
      }
    });
  }

  @Override
  public boolean isInterstitialReady() {
    // Unlike the other backend methods, this check runs on the caller's thread.
    boolean hasInterstitialsReady = Chartboost.hasInterstitial("Game Screen");
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendChartboost: isInterstitialReady("+moduleIdentifier+")" + hasInterstitialsReady);
      Log.i(LOG_TAG, "    Thread: "+Thread.currentThread().getName()+"/"+Thread.currentThread().getId());
    }
    return hasInterstitialsReady;
  }

  @Override
  public void showInterstitial() {
    Activity activity = Application.getInstance();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mEnableDebugLogs) {
          Log.i(LOG_TAG, "InterstitialBackendChartboost: showInterstitial("+moduleIdentifier+")");
          Log.i(LOG_TAG, "    Thread: "+Thread.currentThread().getName()+"/"+Thread.currentThread().getId());
        }
        // With nothing cached, a dismiss event is sent right away, so a show call still ends in an
        // event.
        if (Chartboost.hasInterstitial("Game Screen")) {
          Chartboost.showInterstitial("Game Screen");
        }
        else {
          InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
        }
      }
    });
  }

  /**
   * Left empty because the SDK's onCreate is already called in init.
   */
  @Override
  public void onCreate() {
  }

  @Override
  public void onStart() {
    Chartboost.onStart(Application.getInstance());
  }

  @Override
  public void onRestart() {
  }

  @Override
  public void onResume() {
    Chartboost.onResume(Application.getInstance());
  }

  @Override
  public void onPause() {
    Chartboost.onPause(Application.getInstance());
  }

  @Override
  public void onStop() {
    Chartboost.onStop(Application.getInstance());
  }

  @Override
  public void onDestroy() {
    Chartboost.onDestroy(Application.getInstance());
  }
  
  
  @Override
  public void didCacheInterstitial(String location) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendChartboost: didCacheInterstitial("+moduleIdentifier+")");
    }
    if (hasPendingCacheRequest) {
      hasPendingCacheRequest = false;
      InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
    }
  }

  @Override
  public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendChartboost: didFailToLoadInterstitial("+moduleIdentifier+", "+error.name()+")");
    }
    if (hasPendingCacheRequest) {
      hasPendingCacheRequest = false;
      // Every load error is reported as NO_FILL. The specific error name appears only in the debug
      // log.
      InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
    }
  }

  @Override
  public void didClickInterstitial(String location) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendChartboost: didClickInterstitial("+moduleIdentifier+")");
    }
    // A click on the ad is reported as leaving the application.
    InterstitialManager.fireOnLeaveApplication(moduleIdentifier);
  }

  @Override
  public void didDismissInterstitial(String location) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendChartboost: didDismissInterstitial("+moduleIdentifier+")");
    }
    InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
  }

  @Override
  public void didDisplayInterstitial(String location) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendChartboost: didDisplayInterstitial("+moduleIdentifier+")");
    }
    InterstitialManager.fireOnPresentInterstitial(moduleIdentifier);
  }


}

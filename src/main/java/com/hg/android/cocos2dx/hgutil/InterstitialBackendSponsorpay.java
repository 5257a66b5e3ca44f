/*
 * Connects SponsorPay's Brand Engage offers to the InterstitialBackend calls for one module. init
 * checks the app id and token, takes an activity-result request code from PluginRegistry, and
 * starts the SDK on the UI thread, which stores the credentials. requestInterstitial asks for an
 * offer activity Intent, and the request-listener callbacks store that Intent and fire received or
 * failed events. showInterstitial starts the Intent for a result. When the result comes back with
 * a finished engagement, a currency update is requested, and a positive coin delta is reported as
 * a rewarded finish.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;

public class InterstitialBackendSponsorpay implements InterstitialBackend, IActivityResultListener, SPBrandEngageRequestListener, SponsorpayCurrencyUpdateListener {
  private static String LOG_TAG = "IntersititialBackend-Sponsorpay";
  
  private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
  private static final String BACKEND_KEY_SECURITY_TOKEN = "sponsorpay.security.token";
  private static final String BACKEND_KEY_DEBUG_LOGS = "sponsorpay.debug.logs";
  
  private String moduleIdentifier;
  /**
   * A non-null value means an offer is ready to show. It is cleared on each new request, on
   * errors, when no offers are available, and when the offer activity returns.
   */
  private Intent interstitialIntent;
  /**
   * Used both to launch the offer activity and to match its result in onActivityResult.
   */
  private int interstitialRequestCode;
  /**
   * Null until init's UI-thread runnable has run. It is also handed out through getCredentials.
   */
  private String credentials;
  private boolean mEnableDebugLogs;
  
  @Override
  public void init(String moduleId, HashMap<String, String> backendData) {
    mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_DEBUG_LOGS, backendData, false);
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: init("+moduleId+")");
    }
    final String appId = Utility.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, null);
    final String securityToken = Utility.getStringProperty(BACKEND_KEY_SECURITY_TOKEN, backendData, null);
    
    // Both checks throw before anything is registered or started, so a failed init leaves no
    // listener behind.
    if (appId == null) {
      throw new IllegalArgumentException("InterstitialBackendSponsorpay: Invalid application identifier. Use sponsorpay.application.identifier to set a valid identifier");
    }
    if (securityToken == null) {
      throw new IllegalArgumentException("InterstitialBackendSponsorpay: Invalid security token. Use sponsorpay.security.token to set a valid token");
    }
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: ApplicationID : "+appId);
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: Security Token: ****");
      SponsorPayLogger.enableLogging(true);
    }
    
    moduleIdentifier = moduleId;
    interstitialRequestCode = PluginRegistry.registerActivityResultListener(this);
    
    final Activity activity = Application.getInstance();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Starts the SDK with the app id, Utility.getUuid() and the token, and keeps the
        // credentials it returns for requests.
        credentials = SponsorPay.start(appId, Utility.getUuid(), securityToken, activity);
        // The SDK's own reward notification is turned off. Rewards are reported instead through
        // fireOnRewardedInterstitialFinished.
        SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
      }});

  }

  @Override
  public void dispose()
  {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: dispose("+moduleIdentifier+")");
    }
    // The currency listener is added only after a finished engagement in onActivityResult and is
    // removed here along with the result listener.
    SponsorpayManager.sharedInstance().unregisterCurrencyUpdateListener(this);
    PluginRegistry.unregisterActivityResultListener(interstitialRequestCode);
  }
  
  @Override
  public void requestInterstitial() {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: requestInterstitial("+moduleIdentifier+")");
    }
    // Clearing the Intent makes isInterstitialReady return false until a new offer arrives.
    interstitialIntent = null;
    final String currencyName = null;
    Activity activity = Application.getInstance();
    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // A false return is reported as NO_FILL straight away. Otherwise the outcome arrives
        // through the onSPBrandEngage callbacks below.
        if (!SponsorPayPublisher.getIntentForMBEActivity(credentials, Application.getInstance(), InterstitialBackendSponsorpay.this, currencyName, null, InterstitialBackendSponsorpay.this)) {
          InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }
      }
    });
  }

  @Override
  public boolean isInterstitialReady() {
    // Reads the field on the caller's thread, while it is written in the listener callbacks and in
    // onActivityResult.
    boolean isReady = (interstitialIntent != null);
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: isInterstitialReady("+moduleIdentifier+"): "+isReady);
    }
    return isReady;
  }

  @Override
  public void showInterstitial() {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: showInterstitial("+moduleIdentifier+")");
    }
    // With no offer Intent, a dismiss event is sent at once instead of starting an activity.
    if (interstitialIntent != null) {
      final Activity activity = Application.getInstance();
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // The result comes back through onActivityResult with this same request code.
          activity.startActivityForResult(interstitialIntent, interstitialRequestCode);
        }
      });
    }
    else {
      InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
    }
  }

  // SPBrandEngageRequestListener
  @Override
  public void onSPBrandEngageError(String errorMessage) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: onSPBrandEngageError("+moduleIdentifier+"): "+errorMessage);
    }
    interstitialIntent = null;
    // Every Brand Engage error is reported as NO_FILL.
    InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
 
  }

  @Override
  public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: onSPBrandEngageOffersAvailable("+moduleIdentifier+")");
    }
    // Storing the Intent is what makes isInterstitialReady true and gives showInterstitial
    // something to start.
    interstitialIntent = spBrandEngageActivity;
    InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
  }

  @Override
  public void onSPBrandEngageOffersNotAvailable() {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: onSPBrandEngageOffersNotAvailable("+moduleIdentifier+")");
    }
    interstitialIntent = null;
    InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
  }

  @Override
  public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: onSPCurrencyDeltaReceived("+moduleIdentifier+"): "+response.getDeltaOfCoins());
    }
    // Only a positive delta sends an event. For example, a delta of 0 sends nothing, and a delta
    // of 5 reports a reward of 5.
    if (response.getDeltaOfCoins() > 0) {
      InterstitialManager.fireOnRewardedInterstitialFinished(moduleIdentifier, (int)response.getDeltaOfCoins());
    }
  }

  @Override
  public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
    // Server errors are only logged, so no reward event fires for that engagement.
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "InterstitialBackendSponsorpay: onSPCurrencyServerError("+moduleIdentifier+"): "+response.getErrorMessage());
    }
  }
  
  @Override
  public String getCredentials() {
    return credentials;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with other request codes are ignored.
    if (requestCode == interstitialRequestCode) {
      if (mEnableDebugLogs) {
        Log.i(LOG_TAG, "InterstitialBackendSponsorpay(" + moduleIdentifier + ") : onActivityResult("+requestCode+", "+resultCode+", "+data+")");
      }
      // Each offer Intent is used once, so another requestInterstitial is needed before the next
      // show.
      interstitialIntent = null;
      if(data != null) {
        Bundle extras = data.getExtras();
        if(extras != null) {
          String engagmentString = extras
              .getString("ENGAGEMENT_STATUS");
          
          if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSponsorpay(" + moduleIdentifier + ") : Engagement Status: "+engagmentString);
          }
          // Only the CLOSE_FINISHED status starts a reward check. Other statuses, or a result with
          // no data or extras, only lead to the dismiss event below.
          if ("CLOSE_FINISHED"
              .equals(engagmentString)) {
            // The listener is registered before the update request so that the delta callback
            // reaches this backend.
            SponsorpayManager.sharedInstance().registerCurrencyUpdateListener(this);
            SponsorpayManager.sharedInstance().requestCurrencyUpdate();
          }
        }

      }
      // Sent for every result with this request code, whatever the status, and before any currency
      // delta arrives.
      InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
    }
      
  }
  
  

}

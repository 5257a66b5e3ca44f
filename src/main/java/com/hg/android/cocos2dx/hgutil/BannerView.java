/*
 * Wraps one Google Mobile Ads banner, either a plain AdView or a PublisherAdView chosen once at
 * construction, and forwards view, visibility, load, lifecycle and listener calls to whichever one
 * exists. The constructor sets exactly one of the two fields, and every method checks both for
 * null, so after destroy clears them the methods do nothing and getView returns null. Test device
 * IDs are kept from construction and applied on each loadRequest.
 */
package com.hg.android.cocos2dx.hgutil;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.hg.android.cocos2dx.Application;

import java.util.Set;

public class BannerView {
	private AdView bannerView;
	private PublisherAdView dfpAdView;
	
	private Set<String> testDevices;
	
	/**
	 * Both views use the application's Activity as context; adSize goes to setAdSizes on the DFP
	 * path and to setAdSize otherwise.
	 */
	BannerView(boolean useDfp, String adIdentifier, AdSize adSize, Set<String> testDevices) {
		if (useDfp) {
			dfpAdView = new PublisherAdView(Application.getInstance());
			dfpAdView.setAdUnitId(adIdentifier);
			dfpAdView.setAdSizes(adSize);
		} else {
			bannerView = new AdView(Application.getInstance());
			bannerView.setAdUnitId(adIdentifier);
			bannerView.setAdSize(adSize);
		}
		
		this.testDevices = testDevices;
	}
	
	public View getView() {
		if (bannerView != null) {
			return bannerView;
		} else if (dfpAdView != null) {
			return dfpAdView;
		}
		return null;
	}
	
	public int getVisibility() {
		if (bannerView != null) {
			return bannerView.getVisibility();
		} else if (dfpAdView != null) {
			return dfpAdView.getVisibility();
		}
		// With no view, for example after destroy, the banner reports GONE instead of failing.
		return View.GONE;
	}
	
	public void setVisibility(int visibility) {
		if (bannerView != null) {
			bannerView.setVisibility(visibility);
		}
		if (dfpAdView != null) {
			dfpAdView.setVisibility(visibility);
		}
	}
	
	/**
	 * Builds a fresh request on every call and adds each stored test device; testDevices is
	 * iterated directly, so it must be non-null here.
	 */
	public void loadRequest() {
		if (bannerView != null) {
			AdRequest.Builder builder = new AdRequest.Builder();
			for (String device : testDevices) {
				builder.addTestDevice(device);
			}
			AdRequest request = builder.build();
			bannerView.loadAd(request);
		} if (dfpAdView != null) {
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			for (String device : testDevices) {
				builder.addTestDevice(device);
			}
			PublisherAdRequest request = builder.build();
			dfpAdView.loadAd(request);
		}
	}
	
	
	/**
	 * Nulling the fields after destroy makes later calls, including a second destroy, skip the
	 * destroyed view.
	 */
	public void destroy() {
		if (bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}
		if (dfpAdView != null) {
			dfpAdView.destroy();
			dfpAdView = null;
		}
	}
	
	public void resume() {
		if (bannerView != null) {
			bannerView.resume();
		}
		if (dfpAdView != null) {
			dfpAdView.resume();
		}
	}

	public void pause() {
		if (bannerView != null) {
			bannerView.pause();			
		}
		if (dfpAdView != null) {
			dfpAdView.pause();			
		}
	}

	public void setAdListener(AdListener adlistener) {
		if (bannerView != null) {
			bannerView.setAdListener(adlistener);			
		}
		if (dfpAdView != null) {
			dfpAdView.setAdListener(adlistener);			
		}
	}
	
	
	
}

/*
 * Static registry that routes in-app billing requests to named backends and relays their results
 * to native code. init loads a backend class by name through reflection, stores it under an
 * identifier and initialises it. The request methods look the backend up by that identifier. The
 * fire methods package results as string arrays tagged with a CallbackMethods ordinal, for the
 * receiver set by configure. The registry and the receiver are static, so every caller shares
 * them.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class BillingManager {

	/**
	 * Item Descriptors
	 */
	public static class PurchaseableItem {
		private String itemIdentifier;
		private boolean isConsumeable;
		
		public PurchaseableItem(String itemIdentifier, boolean isConsumeable) {
			this.itemIdentifier = itemIdentifier;
			this.isConsumeable = isConsumeable;
		}
		
		public String getItemIdentifier() {
			return itemIdentifier;
		}
		
		public boolean getIsConsumable() {
			return isConsumeable;
		}
	}
	
	
	public static final String BACKEND_KEY_CONSUMABLE_ITEM = "billingmanager.consumable.item";
	public static final String BACKEND_KEY_MANAGED_ITEM = "billingmanager.managed.item";
	
	/*
	 * Error Codes
	 */
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_USER_CANCELED = 1;
	public static final int ERROR_NETWORK_ERROR = 2;
	public static final int ERROR_BILLING_NOT_SUPPORTED = 3;
	public static final int ERROR_ITEM_UNAVAILABLE = 4;
	public static final int ERROR_DEVELOPER_ERROR = 5;
	public static final int ERROR_ITEM_ALREADY_OWNED = 6;
	public static final int ERROR_ITEM_NOT_OWNED = 7;
	public static final int ERROR_UNKNOWN = 8;
	
	/**
	 * Backends keyed by the identifier given to init; dispose removes the entry and disposes the
	 * backend.
	 */
	private static HashMap<String, BillingBackend> backends = new HashMap<String, BillingBackend>();

	
	/**
	 * Stays null until configure runs, and the fire methods pass it on unchanged, so configure
	 * belongs before any result is fired.
	 */
	private static INativeMessageReceiver sNativeMessageReceiver = null;

	public static void configure(INativeMessageReceiver nativeReceiver) {
		sNativeMessageReceiver = nativeReceiver;
	
	}
	
	
	/**
	 * The backend goes into the map before its init runs, so any lookup by that identifier during
	 * init already finds it. When createBackend yields null, nothing is registered and false is
	 * returned. Reusing an identifier replaces the map entry without disposing the earlier
	 * backend.
	 */
	public static boolean init(String backendIdentifier, String backendClassName, HashMap<String, String> backendData) {
		boolean ret = false;
		
		BillingBackend backend = createBackend(backendClassName);
		
		if (backend != null) {
			backends.put(backendIdentifier, backend);
			backend.init(backendIdentifier, backendData);
			ret = true;
		}
	
		return ret;
	}
	
	public static void dispose(String backendIdentifier) {
		BillingBackend backend = backends.remove(backendIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}
	
	
	/**
	 * An unknown identifier is answered at once with a false support callback; for a known backend
	 * the answer is left to isBillingSupported.
	 */
	public static void requestInAppPurchaseSupported(String backendId) {
		
		BillingBackend backend = backends.get(backendId);
		
		if (backend != null) {
			backend.isBillingSupported();
		} else {
			fireOnInAppPurchaseSupported(backendId, false);
		}
		
	}
	
	
	/**
	 * Unlike the support check, an unknown identifier here, and in the purchase and restore
	 * requests below, is ignored with no callback.
	 */
	public static void requestItemInformation(String backendId) {
		
		BillingBackend backend = backends.get(backendId);
		if (backend != null) {
			backend.requestItemInformation();
		}
		
	}
	
	public static void requestPurchase(String backendId, String itemIdentifier) {
		BillingBackend backend = backends.get(backendId);
		
		if (backend != null) {
			backend.requestPurchase(itemIdentifier);
		}
		
	}
	
	public static void requestRestorePurchases(String backendId) {
		BillingBackend backend = backends.get(backendId);
		
		if (backend != null) {
			backend.requestRestoreTransactions();
		}
		
	}
	
	
	/**
	 * Needs an accessible no-argument constructor. A missing class, a failed instantiation or a
	 * class that is not a BillingBackend is each printed and turned into null. Because the generic
	 * cast is unchecked, a wrong type shows up as ClassCastException when newInstance's result is
	 * assigned, not at the cast.
	 */
	private static BillingBackend createBackend(String className) {
		BillingBackend ret = null;
		
		try {
			
			@SuppressWarnings("unchecked")
			Class<? extends BillingBackend> backendClass = (Class<? extends BillingBackend>)Class.forName(className);
			
			ret = backendClass.newInstance();

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	

	/**
	 * Each fire method sends the constant's ordinal as its callback id, for example
	 * CALLBACK_FIRE_ON_INAPP_PURCHASE_SUPPORTED is 3, so reordering or inserting constants changes
	 * the ids sent.
	 */
	public static enum CallbackMethods {
		CALLBACK_FIRE_ON_COMPLETE_TRANSACTION,
		CALLBACK_FIRE_ON_FAILED_TRANSACTION,
		CALLBACK_FIRE_ON_RESTORE_TRANSACTION,
		CALLBACK_FIRE_ON_INAPP_PURCHASE_SUPPORTED,
		CALLBACK_FIRE_ON_RECEIVED_ITEM_INFORMATION_FINISHED,
		CALLBACK_FIRE_ON_RECEIVED_ITEM_INFORMATION,
	};
	
	/**
	 * Arguments travel as strings: the item, then the quantity, so a quantity of 2 becomes "2".
	 */
	public static void fireOnCompleteTransaction(String backendId, String itemIdentifier, int quantity) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, 
							CallbackMethods.CALLBACK_FIRE_ON_COMPLETE_TRANSACTION.ordinal(), 
							backendId, 
							new String[] {itemIdentifier, String.valueOf(quantity)});		
	}
	
	public static void fireOnFailedTransaction(String backendId, String itemIdentifier, int errorCode) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, 
				CallbackMethods.CALLBACK_FIRE_ON_FAILED_TRANSACTION.ordinal(), 
				backendId, 
				new String[] {itemIdentifier, String.valueOf(errorCode)});	
	}
	
	public static void fireOnRestoreTransaction(String backendId, String itemIdentifier, int quantity) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, 
				CallbackMethods.CALLBACK_FIRE_ON_RESTORE_TRANSACTION.ordinal(), 
				backendId, 
				new String[] {itemIdentifier, String.valueOf(quantity)});			
	}
	
	/**
	 * Encodes the flag as "1" for true and "0" for false.
	 */
	public static void fireOnInAppPurchaseSupported(String backendId, boolean supported) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, 
				CallbackMethods.CALLBACK_FIRE_ON_INAPP_PURCHASE_SUPPORTED.ordinal(), 
				backendId, 
				new String[] {supported?"1":"0"});		
	}
	
	public static void fireOnReceivedItemInformation(String backendId, String itemIdentifier, String itemTitle, String price) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, 
				CallbackMethods.CALLBACK_FIRE_ON_RECEIVED_ITEM_INFORMATION.ordinal(), 
				backendId, 
				new String[] {itemIdentifier, itemTitle, price});	
	}
	
	/**
	 * Sends only the backend id, with no argument array.
	 */
	public static void fireOnReceivedItemInformationFinished(String backendId) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, 
				CallbackMethods.CALLBACK_FIRE_ON_RECEIVED_ITEM_INFORMATION_FINISHED.ordinal(), 
				backendId);				
	}
}

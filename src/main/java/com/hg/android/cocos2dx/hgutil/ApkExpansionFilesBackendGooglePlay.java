/*
 * Checks whether the main expansion (OBB) file for the configured version exists with the expected
 * size. If it does not, it puts a download screen over the app layout and drives the Google Play
 * downloader library to fetch the file. init must run before loadExpansionFiles: it reads the
 * settings, builds the file description and hands the public key to the download service class.
 * The service then reports back through onServiceConnected, onDownloadStateChanged and
 * onDownloadProgress, which update the status text and choose which of the spinner, resume button
 * and retry button is visible. onDownloadCompleted removes the screen, resumes the engine and
 * fires the availability event with the file's path.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.hg.android.cocos2dx.Application;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as an expansion backend, as the client side of the downloader service, as an activity
 * lifecycle listener for connecting and disconnecting the service, and as a key listener that is
 * active only while the download screen is shown.
 */
public class ApkExpansionFilesBackendGooglePlay implements ApkExpansionBackend, IDownloaderClient, IActivityLifecycleListener, IKeyListener {

	/**
	 * Keys looked up in the backend data map given to init. If a key is missing, debug logs are
	 * off, the OBB version is the package versionCode, the size is -1 and the developer key is
	 * null.
	 */
	public final static String BACKEND_KEY_ENABLE_DEBUG_LOGS		= "googleplay.debug.logs";
	public final static String BACKEND_KEY_OBB_VERSION				= "googleplay.obb.version";
	public final static String BACKEND_KEY_OBB_FILESIZE				= "googleplay.obb.filesize";
	public final static String BACKEND_KEY_DEVELOPER_KEY			= "googleplay.developer.key";
	
	private final static String LOG_TAG								= "ApkExpansionFilesBackend-GooglePlay";

    /**
     * Client stub that connects this backend to the downloader service.
     */
    private IStub mDownloaderClientStub;

    /**
     * Description of the main expansion file (version and size).
     */
    private XAPKFile expansionFile;
    
    /**
     * The bootstrap wrapper around IDownloaderService that will automatically
     * wrap itself around the remote service when it starts.
     */
    private IDownloaderService mRemoteService;

    /**
     * Variables used to display the correct UI and words according to the
     * download/idle state as reported by the downloader service.
     */
    private ProgressBar mDownloadProgressBar;
    private TextView mStatusText;
    private Button mResumeButton;
    private Button mRetryButton;
    /**
     * Root of the download screen, or null if none was built; it is used to remove the screen
     * again from the main layout.
     */
    private RelativeLayout downloaderLayout = null;
    
    private String mModuleIdentifier;
    private boolean mEnableDebugLogs;
    /**
     * Version number used to form the expansion file name.
     */
    private int mObbVersion;
    /**
     * Exact byte count the file on disk must match to count as present. It is kept as an int here
     * and widened to long in XAPKFile.
     */
    private int mObbFileSize;
    private String mPublicKey;
    
    /**
     * Cellular confirmation dialog while it is open, otherwise null. It is closed on pause and
     * once the download reaches the connecting or downloading state.
     */
    private Dialog cellularPermissionDialog = null;
    /**
     * Set by the states that need cellular permission and by the roaming state, so the resume
     * button asks before continuing. It is cleared only when the user accepts the dialog.
     */
    private boolean requiresCellularPermission = false;
	
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendData) {
		mModuleIdentifier			= moduleIdentifier;
		mEnableDebugLogs			= Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
		// If backendData has no version, the installed package's versionCode is used;
		// getPackageVersion falls back to 1.
		mObbVersion					= Utility.getIntegerProperty(BACKEND_KEY_OBB_VERSION, backendData, getPackageVersion());
		mObbFileSize				= Utility.getIntegerProperty(BACKEND_KEY_OBB_FILESIZE, backendData, -1);
		mPublicKey					= Utility.getStringProperty(BACKEND_KEY_DEVELOPER_KEY, backendData, null);
		
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay: init(" + mModuleIdentifier + ")");
			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay: OBB Version: " + mObbVersion);
			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay: OBB Size: " + mObbFileSize);
			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay: Developer Key: " + mPublicKey);
		}
		
        // The first argument marks this as the main expansion file, not the patch file, which
        // changes the file name the library builds.
        expansionFile = new XAPKFile(
                true,
                mObbVersion,
                mObbFileSize);

        // The key goes to the service class through a static field, so it must be set here before
        // loadExpansionFiles can start that service.
        ApkDownloaderService.sPublicKey = mPublicKey;
        
        // Only the lifecycle listener is registered here. The key listener is added later, and
        // only when a download screen is put up.
        PluginRegistry.registerActivityLifecycleListener(this);
	}

	@Override
	public void dispose() {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay(" + mModuleIdentifier + "): dispose()");
		}
		
		PluginRegistry.unregisterActivityLifecycleListener(this);
		PluginRegistry.unregisterKeyListener(this);
				
		downloaderLayout = null;
		mStatusText = null;
		mDownloadProgressBar = null;
		mResumeButton = null;
		mRetryButton = null;
		
		// The stub is null if the file was already valid and no download was started.
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(Application.getInstance());
		}
	}

	@Override
	public void loadExpansionFiles() {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay(" + mModuleIdentifier + "): checkForExpansionFiles()");
		}
		
		// A bare file name built by the library from the package, the main flag and the version.
		// doesFileExist resolves it under the library's save directory.
		String expFileSavePath = Helpers.getExpansionAPKFileName(Application.getInstance(), expansionFile.mIsMain, expansionFile.mFileVersion);
		
        // The file counts as present only if it exists with exactly mFileSize bytes. The false
        // argument tells the library not to delete a file of the wrong size.
        if (!Helpers.doesFileExist(Application.getInstance(), expFileSavePath, expansionFile.mFileSize, false) || !validateExpansionFile()) {
        	if (mEnableDebugLogs) {
    			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay(" + mModuleIdentifier + "): Expansion File: " + expFileSavePath);
    			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay(" + mModuleIdentifier + "): Request Expansion File");
    		}
        	
        	// The screen, the stub and the service start are all posted to the UI thread, so this
        	// method returns before the screen exists.
        	Application.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// While the screen is up, the back key exits the app (see onKeyPressed).
					PluginRegistry.registerKeyListener(ApkExpansionFilesBackendGooglePlay.this);
					
		        	initializeDownloadUI();
		        	
		        	// The stub routes the service's messages to this object's IDownloaderClient
		        	// methods. connect binds it, and onServiceConnected follows.
		        	mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(ApkExpansionFilesBackendGooglePlay.this, ApkDownloaderService.class);
		            mDownloaderClientStub.connect(Application.getInstance());
		        	
		        	// The service can use this intent, for example from its notification, to bring
		        	// the launcher activity back to the front in a new task or on top of the
		        	// existing one.
		        	Intent intentToLaunchThisActivityFromNotification = new Intent(Intent.ACTION_MAIN);
		    	    intentToLaunchThisActivityFromNotification.setComponent(Application.getInstance().getComponentName());
		    	    intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	    intentToLaunchThisActivityFromNotification.addCategory(Intent.CATEGORY_LAUNCHER);
		    	    PendingIntent pendingIntent = PendingIntent.getActivity(Application.getInstance(), 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
		    	    
		        	try {
						// NO_DOWNLOAD_REQUIRED means the library considers the file already done.
						// For any other result the service runs, and progress arrives only through
						// the callbacks.
						int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(Application.getInstance(), pendingIntent, ApkDownloaderService.class);
		                if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
		                	// The library may consider the download finished while the file on
		                	// disk has the wrong size. In that case the validation-failed text and
		                	// the retry button are shown instead of completing.
		                	if (!validateExpansionFile()) {
		                		mStatusText.setText(Application.getInstance().getResources().getString(R.string.text_validation_failed));
		    	                
		    					if (mDownloadProgressBar != null)
									mDownloadProgressBar.setVisibility(View.GONE);
		    	                
		    	                if (mResumeButton != null)
		    	                	mResumeButton.setVisibility(View.GONE);
		    	                
		    	                if (mRetryButton != null)
		    	                	mRetryButton.setVisibility(View.VISIBLE);
		                	} else {
		                		onDownloadCompleted();
		                	}
		                }
					} catch (PackageManager.NameNotFoundException e) {
						// Thrown by the package lookup inside the start call. The screen shows the
						// generic failure text and offers a retry.
						mStatusText.setText(Application.getInstance().getResources().getString(R.string.state_failed));
		                
		                if (mDownloadProgressBar != null)
		                	mDownloadProgressBar.setVisibility(View.GONE);
		                
		                if (mResumeButton != null)
		                	mResumeButton.setVisibility(View.GONE);
		                
		                if (mRetryButton != null)
		                	mRetryButton.setVisibility(View.VISIBLE);
		                
					}
				}
			});
        } else {
        	if (mEnableDebugLogs) {
    			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay(" + mModuleIdentifier + "): Expansion File: " + expFileSavePath);
    			Log.i(LOG_TAG, "ApkExpansionFilesBackendGooglePlay(" + mModuleIdentifier + "): File is valid");
    		}
        	        	
        	// A valid file skips the download screen entirely and goes straight to completion.
        	onDownloadCompleted();
        }
	}

	/**
	 * True only if the file at the library's computed path exists with exactly the configured
	 * size. It is used both before starting a download and again when a download reports
	 * completion.
	 */
	private boolean validateExpansionFile() {
		Activity act = Application.getInstance();
        String expFileSavePath = Helpers.getExpansionAPKFileName(act, expansionFile.mIsMain, expansionFile.mFileVersion);
        return Helpers.doesFileExist(act, expFileSavePath, expansionFile.mFileSize, false);
    }
	
	/**
	 * Reached from loadExpansionFiles on the caller's thread and from a delayed Handler, so the
	 * work is reposted to the UI thread. The screen is removed and the back-key hook dropped
	 * before the engine resumes and the availability event fires.
	 */
	private void onDownloadCompleted() {
		Application.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (downloaderLayout != null) {
		        	RelativeLayout mainLayout = Application.getInstance().getLayout();
		        	mainLayout.removeView(downloaderLayout);
		        }
				PluginRegistry.unregisterKeyListener(ApkExpansionFilesBackendGooglePlay.this);
				Application.getInstance().resumePlayer();
				
				// Listeners receive the absolute path built by getExpansionFileName, not the bare
				// library file name.
				ApkExpansionFiles.fireOnExpansionFileAvailable(mModuleIdentifier, getExpansionFileName());
			}
			
		});
	}
	
	/**
	 * Builds the full-screen download overlay. It must run on the UI thread, and it replaces any
	 * previous overlay, which a retry relies on.
	 */
	private void initializeDownloadUI() {
        // Remove old UI
        if (downloaderLayout != null) {
        	RelativeLayout mainLayout = Application.getInstance().getLayout();
        	mainLayout.removeView(downloaderLayout);
        }
        
        // Pause Engine
        Application.getInstance().pausePlayer(false);
                
        downloaderLayout = new RelativeLayout(Application.getInstance());
        downloaderLayout.setBackgroundColor(Color.WHITE);
        
        ImageView backgroundImageView = new ImageView(Application.getInstance());
        backgroundImageView.setImageResource(R.drawable.downloader_logo);
        RelativeLayout.LayoutParams backgroundImageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backgroundImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        downloaderLayout.addView(backgroundImageView, backgroundImageLayoutParams);
        
        mStatusText = new TextView(Application.getInstance());
        // The id lets the spinner and both buttons be placed above the status text with the ABOVE
        // rule.
        mStatusText.setId(R.id.apkexpansion_status_text);
        mStatusText.setTextColor(Color.BLACK);
        mStatusText.setText(Application.getInstance().getResources().getString(R.string.state_connecting));
        mStatusText.setPadding(10, 10, 10, 10);
        RelativeLayout.LayoutParams statusTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        statusTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        downloaderLayout.addView(mStatusText, statusTextLayoutParams);
        
        mDownloadProgressBar = new ProgressBar(Application.getInstance());
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The spinner, the resume button and the retry button share this same spot.
        // onDownloadStateChanged makes at most one of them visible in every state.
        progressBarLayoutParams.addRule(RelativeLayout.ABOVE, R.id.apkexpansion_status_text);
        
        downloaderLayout.addView(mDownloadProgressBar, progressBarLayoutParams);
        
        mResumeButton = new Button(Application.getInstance());
        mResumeButton.setText(Application.getInstance().getResources().getString(R.string.text_button_resume));
        // Hidden until a paused state makes it visible.
        mResumeButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams resumeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        resumeButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        resumeButtonLayoutParams.addRule(RelativeLayout.ABOVE, R.id.apkexpansion_status_text);
        
        downloaderLayout.addView(mResumeButton, resumeButtonLayoutParams);
        
        mResumeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If cellular permission is needed, the user is asked first. Declining only closes
				// the dialog, and the download stays paused with the resume button still shown.
				if (requiresCellularPermission) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance());
		            builder.setPositiveButton(R.string.dialog_cellular_yes, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog,
		                        int id) {
		                	requiresCellularPermission = false;
		                    // The cellular flag is set before the continue request, so the resumed
		                    // download may use the mobile network.
		                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		                    mRemoteService.requestContinueDownload();
		                    dialog.dismiss();
		                    cellularPermissionDialog = null;
		                }
		            });
		            builder.setNegativeButton(R.string.dialog_cellular_no, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog,
		                        int id) {
		                	dialog.dismiss();
		                	cellularPermissionDialog = null;
		                }
		            });
		            builder.setTitle(R.string.dialog_cellular_title);
		            builder.setMessage(R.string.dialog_cellular_text);
		            
		            cellularPermissionDialog = builder.create();
		            cellularPermissionDialog.show();
				} else {
					mRemoteService.requestContinueDownload();
				}
			}
		});
        
        mRetryButton = new Button(Application.getInstance());
        mRetryButton.setText(Application.getInstance().getResources().getString(R.string.text_button_retry));
        mRetryButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams retryButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        retryButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        retryButtonLayoutParams.addRule(RelativeLayout.ABOVE, R.id.apkexpansion_status_text);
        
        downloaderLayout.addView(mRetryButton, retryButtonLayoutParams);
        
        mRetryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry deletes the file at the absolute path and drops the stub, so
				// loadExpansionFiles creates a fresh stub and rebuilds the overlay, as if starting
				// again.
				File expansionFile = new File(getExpansionFileName());
				if (expansionFile != null) {
					expansionFile.delete();
				}
				
				if (mDownloaderClientStub != null) {
					mDownloaderClientStub.disconnect(Application.getInstance());
					mDownloaderClientStub = null;
				}
				
				loadExpansionFiles();
			}
		});
        
        // Added last and sized to fill the parent, so it covers the paused engine view.
        RelativeLayout mainLayout = Application.getInstance().getLayout();
        mainLayout.addView(downloaderLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
	
	/**
	 * Builds the absolute path from external storage, then Android/obb, then the package name,
	 * then the library file name. This string is what the event reports and what retry deletes.
	 */
	private String getExpansionFileName() {
		String fileName = Helpers.getExpansionAPKFileName(Application.getInstance(), expansionFile.mIsMain, expansionFile.mFileVersion);
		return Environment.getExternalStorageDirectory() + "/Android/obb/"
                + Application.getInstance().getPackageName() + "/" + fileName;
	}
	
    /**
     * Creates the proxy to the remote service and registers our messenger with it.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        
        // onClientUpdated gives the service this stub's messenger, so state and progress messages
        // reach this object. It depends on mDownloaderClientStub having been created before
        // connect.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Updates the status text and shows the spinner, the resume button or the
     * retry button depending on the new download state.
     */
    @Override
    public void onDownloadStateChanged(final int newState) {

        // The defaults show the spinner and hide both buttons. Each case either clears
        // indeterminate to hide the spinner or sets paused or showRetry to show one button.
        Resources res = Application.getInstance().getResources();
        boolean indeterminate = true;
        boolean paused = false;
        boolean showRetry = false;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
            	mStatusText.setText(res.getString(R.string.state_idle));
                break;
            case IDownloaderClient.STATE_FETCHING_URL:
            	mStatusText.setText(res.getString(R.string.state_fetching_url));
                break;
            case IDownloaderClient.STATE_CONNECTING:
            	mStatusText.setText(res.getString(R.string.state_connecting));
            	
            	// Reaching connecting or downloading means the download went on without the
            	// dialog, so a dialog that is still open is closed.
            	if (cellularPermissionDialog != null) {
                	cellularPermissionDialog.dismiss();
                	cellularPermissionDialog = null;
                }
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
            	mStatusText.setText(res.getString(R.string.state_downloading));
            	
            	if (cellularPermissionDialog != null) {
                	cellularPermissionDialog.dismiss();
                	cellularPermissionDialog = null;
                }
                break;
            case IDownloaderClient.STATE_COMPLETED:
                indeterminate = false;
                
                // A completed download is checked again. On success the completed text stays
                // visible for 1000 ms before the overlay is removed. The Handler uses the calling
                // thread's looper, and onDownloadCompleted reposts to the UI thread anyway.
                if (validateExpansionFile()) {
                	mStatusText.setText(res.getString(R.string.state_completed));
                
					Runnable r = new Runnable() {
						@Override
						public void run() {
							onDownloadCompleted();
						}
					};
					Handler h = new Handler();
					h.postDelayed(r, 1000);
                } else {
                	mStatusText.setText(res.getString(R.string.text_validation_failed));
                	showRetry = true;
                }
                
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            	mStatusText.setText(res.getString(R.string.state_paused_network_unavailable));
                indeterminate = false;
                paused = true;
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            	mStatusText.setText(res.getString(R.string.state_paused_by_request));
                indeterminate = false;
                paused = true;
                break;
            // Both cellular-permission states share one message and mark the resume button to ask
            // for permission first.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            	mStatusText.setText(res.getString(R.string.state_require_cellular_permission));
                indeterminate = false;
                paused = true;
                requiresCellularPermission = true;
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            	mStatusText.setText(res.getString(R.string.state_paused_wifi_disabled));
                indeterminate = false;
                paused = true;
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_UNAVAILABLE:
            	mStatusText.setText(res.getString(R.string.state_paused_wifi_unavailable));
                indeterminate = false;
                paused = true;
                break;
            // Roaming also sets requiresCellularPermission, so resuming goes through the same
            // dialog.
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            	mStatusText.setText(res.getString(R.string.state_paused_roaming));
                indeterminate = false;
                paused = true;
                requiresCellularPermission = true;
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
            	mStatusText.setText(res.getString(R.string.state_paused_network_setup_failure));
                indeterminate = false;
                paused = true;
                break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            	mStatusText.setText(res.getString(R.string.state_paused_sdcard_unavailable));
                indeterminate = false;
                paused = true;
                break;
            // Unlicensed shows the resume button rather than the retry button.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            	mStatusText.setText(res.getString(R.string.state_failed_unlicensed));
                indeterminate = false;
                paused = true;
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            	mStatusText.setText(res.getString(R.string.state_failed_fetching_url));
                indeterminate = false;
                showRetry = true;
                break;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            	mStatusText.setText(res.getString(R.string.state_failed_sdcard_full));
                indeterminate = false;
                showRetry = true;
            	break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
            	mStatusText.setText(res.getString(R.string.state_failed_cancelled));
                indeterminate = false;
                showRetry = true;
                break;
            case IDownloaderClient.STATE_FAILED:
            	mStatusText.setText(res.getString(R.string.state_failed));
                indeterminate = false;
                showRetry = true;
                break;
            default:
            	mStatusText.setText(res.getString(R.string.state_unknown));
                break;
        }

        // The null checks matter because dispose clears these fields.
        if (mDownloadProgressBar != null)
        	mDownloadProgressBar.setVisibility(indeterminate ? View.VISIBLE : View.GONE);
        
        if (mResumeButton != null)
        	mResumeButton.setVisibility(paused ? View.VISIBLE : View.GONE);
        
        if (mRetryButton != null)
        	mRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the downloaded and total size in the status text.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        
    	Resources res = Application.getInstance().getResources();
    	final Locale locale = Locale.US;
    	// Bytes are converted to megabytes with one decimal, for example 52428800 / 1024 / 1024
    	// gives "50.0". Locale.US keeps the dot as the decimal separator whatever the device
    	// language.
    	String currentProgress = String.format(locale, "%.1f", progress.mOverallProgress / 1024f / 1024f);
    	String totalProgress = String.format(locale, "%.1f", progress.mOverallTotal / 1024f / 1024f);
    	StringBuilder text = new StringBuilder(res.getString(R.string.state_downloading));
    	text.append(" (");
    	text.append(currentProgress);
    	text.append(" MB / ");
    	text.append(totalProgress);
    	text.append(" MB)");
    	mStatusText.setText(text.toString());
    }

	@Override
	public void onCreate() {
		// not needed
	}

	@Override
	public void onStart() {
		// Paired with onStop: the stub stays assigned between the two, so it can be reconnected
		// here each time the activity becomes visible.
		if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(Application.getInstance());
        }
	}

	@Override
	public void onRestart() {
		// not needed
	}

	@Override
	public void onResume() {
		// not needed
	}

	@Override
	public void onPause() {
		// Closing the dialog does not clear requiresCellularPermission, so pressing resume later
		// asks again.
		if (cellularPermissionDialog != null) {
        	cellularPermissionDialog.dismiss();
        	cellularPermissionDialog = null;
        }
	}

	@Override
	public void onStop() {
		if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(Application.getInstance());
        }
	}

	@Override
	public void onDestroy() {
		// not needed
	}
    
    /**
     * Fixed description of one expansion file: main or patch, version, and expected size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
    
    /**
     * Gives the default OBB version from the installed package. It returns 1 if the package cannot
     * be looked up.
     */
    private int getPackageVersion()
	{
		Activity act = Application.getInstance();
	    PackageInfo pinfo = null;
		try {
			pinfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	    return pinfo.versionCode;
	}

	/**
	 * Active only while the download screen is up. The back key disconnects the stub, finishes the
	 * activity and kills the process. Every other key is reported as unhandled.
	 */
	@Override
	public boolean onKeyPressed(int keyCode) {
		boolean handled = false;
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			if (null != mDownloaderClientStub) {
	            mDownloaderClientStub.disconnect(Application.getInstance());
	        }
			Application.getInstance().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			handled = true;
		}
		
		return handled;
	}

}

/*
 * Hosts a Cordova web app in a native layout, holds start-up until the storage write permission is
 * granted, and runs a native media library fragment over the web view. onCreate inflates the
 * layout and calls init, which has Cordova call makeWebView and then createViews. createViews
 * registers a media-scan receiver and takes a partial wake lock. It then either schedules a
 * permission request after a 2000 ms splash or calls scanMedia. loadStartPage loads the first page
 * once, marks the app initialized and sends status 1 through eventChannel; onPause sends 2.
 * setPreviewVisible and onToggle size and show the library container from the shared TemplateState
 * and FirmwareState singletons, and generateThumbnails adds a thumbnail path to each file entry.
 */
package com.samsung.mobile.contentcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.FirmwareState;
import app.AppWebView;
import app.media.ImageCropTask;
import app.media.LibraryFragment;
import app.MediaScanReceiver;
import app.media.ResetStorageTask;
import app.media.SelectionListener;
import app.media.StorageUtils;
import app.media.TemplateFrame;
import app.media.TemplateState;
import app.media.ThumbnailHelper;
import app.media.ToggleListener;
import app.media.VideoCaptureHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Handles the Android specific UI and notifies the WebView 
 *
 */
public class MainActivity extends CordovaActivity implements ToggleListener, SelectionListener
{
	/**
	 * Holds the library fragment's container, found in createViews; setPreviewVisible sizes it,
	 * and setPreviewVisible and onToggle show or hide it.
	 */
	private RelativeLayout splashLayout;
	public LibraryFragment libraryFragment;
	/**
	 * Acquired in createViews and released only in onDestroy.
	 */
	private PowerManager.WakeLock wakeLock;
	private SharedPreferences preferences;

	/**
	 * Set to null once cleared, so that the null checks let only the first of the delayed
	 * splash-clearing blocks do any work.
	 */
	RelativeLayout splashScreen;
	private AppWebView webView;
	RelativeLayout permissionPage;
	private MediaScanReceiver mediaScanReceiver;
	private Button exitButton;
	private Button settingButton;
	private ResetStorageTask scanTask ;
	/**
	 * Set before a delayed permission request is posted and reset in onRequestPermissionsResult,
	 * so createViews and onStart do not both post a request.
	 */
	boolean permissionRequested;
	public ImageCropTask contentHelper;

	//Callback and Context for notifying Cordova
	public CallbackContext eventChannel=null;
	/**
	 * Parent of the web view; it receives the library fragment's drag listener.
	 */
	private ViewGroup webViewParent;
	
	//To know the View is being shown or not
	private boolean isShowing=false;
	
	/** 
	 * Called when the activity is first created.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
                
		// The layout must be set before init, because makeWebView looks up the web view in it and
		// createViews uses both buttons found here.
		setContentView(R.layout.activity_main);
		permissionPage = (RelativeLayout) findViewById(R.id.permission_page);
		splashScreen = (RelativeLayout) findViewById(R.id.splash_screen);
		exitButton = (Button) permissionPage.findViewById(R.id.exit);
		settingButton = (Button) permissionPage.findViewById(R.id.setting);
		
                // Cordova's init calls makeWebView and then createViews, so all the views above
                // must already be found.
                super.init();
		
		TemplateFrame.setTypefaceField(getApplicationContext(), "SERIF", "fonts/NotoSans-Regular.ttf");
	}

	/**Returns the Cordova web view built around the web view read from the xml.
 * */
    @Override
	public final CordovaWebView makeWebView() {
	// This is the same view that createViews later stores in webView, and it is wrapped in
	// Cordova's system engine.
	AppWebView cordovaWebView = (AppWebView) findViewById(R.id.cordovaWebView);
	// A minimum font size of 1 and a text zoom of 100 percent keep page text at the sizes the page
	// itself sets.
	cordovaWebView.getSettings().setMinimumFontSize(1);
	cordovaWebView.getSettings().setTextZoom(100);
	cordovaWebView.getSettings().setDatabaseEnabled(true);
	return new CordovaWebViewImpl(new SystemWebViewEngine(cordovaWebView));
	}

	/** Overridden method of CordovaActivity.
	 * Initializes the layout.
	 */
	@Override
	public final void createViews()
	{
	webView = (AppWebView) findViewById(R.id.cordovaWebView);
        
	// StorageUtils keeps the initialized flag, the player type and the saved app version in these
	// preferences.
	preferences = PreferenceManager.getDefaultSharedPreferences(this);
	
	mediaScanReceiver = new MediaScanReceiver();
	// The player type is copied into FirmwareState because setPreviewVisible reads it from there,
	// while loadStartPage reads it straight from preferences.
	FirmwareState.getInstance().playerType = StorageUtils.getPlayerType(preferences);
	
		/**Dismiss the splash screen after 2000 milli second
		if the read write permission is already granted*/

		new Handler().postDelayed(new Runnable(){
            // Clears the splash only if the permission is already granted; otherwise the delayed
            // request block or the denied branch of onRequestPermissionsResult clears it.
            @Override
            public void run() {
               // dismiss the splash dialog
				if(StorageUtils.hasPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					if (splashScreen != null) {
						splashScreen.setBackground(null);
						splashScreen.removeAllViews();
                                          	splashScreen=null;
					}				
				}
            }
	}, 2000);
		
		//To receive the MEDIA_SCANNER run message
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// The scanner-finished broadcast carries a file: data URI, and an IntentFilter with no
		// data scheme would not match it.
		filter.addDataScheme("file");
		registerReceiver(mediaScanReceiver, filter);
		
		//Keeps the CPU running while the app is open
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU on but not the screen.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
		wakeLock.acquire();
		
		/**
		 * As per the marshmallow request for permission
		 * If the permission still has to be requested, the permission page is shown after the splash,
		 * otherwise the media store is scanned
		*/
		if (!StorageUtils.isAppInitialized(preferences)) {
			// The request is scheduled only when runtime permissions apply, the permission is
			// missing and no request is already pending.
			if (StorageUtils.needsRuntimePermission()
					&& !StorageUtils.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& !permissionRequested) {
					// Set before posting, so that the onStart that follows onCreate sees a pending
					// request and does not schedule its own.
					permissionRequested = true;
					new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						if (splashScreen != null) {
							splashScreen.setBackground(null);
							splashScreen.removeAllViews();
                                                        splashScreen=null;
						}
					
						if (permissionPage != null) {
							permissionPage.setVisibility(View.VISIBLE);
						}
						// The permission is checked again when the runnable runs, so no request is
						// made if it was granted during the 2000 ms wait.
						List<String> permissions = new ArrayList<String>();
						if(!StorageUtils.hasPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						if (!permissions.isEmpty()) {
							
							permissionRequested = true;
							// Request code 1001 is matched in onRequestPermissionsResult, and also
							// in onActivityResult for the settings screen.
							requestPermissions(permissions.toArray(new String[permissions.size()]), 1001);
						}
					}
					}, 2000);
			} else {
				// Reached when the app is not yet initialized and either the permission is already
				// granted, runtime permissions do not apply or a request is already pending.
				scanMedia();
			}
		} else {
			// For an app that is already initialized, fonts are loaded only while the assets are
			// not yet marked as copied.
			if(!StorageUtils.isAssetsCopied(preferences)) {
				TemplateState.getInstance().loadFonts(this);
			}
		}
		//Creates the folder tree for an initialized app from version 1004 on
		if (StorageUtils.getAppVersion(this) >= 1004 && StorageUtils.isAppInitialized(preferences)){
			StorageUtils.createFolderTree(this);
		}
			
		
		//If exit is clicked then the application will close
		exitButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				// Closes the activity; onDestroy then releases the resources and ends the process.
				MainActivity.this.finish();
			}
		});
		
		/**
		 * Open Settings window to provide required permission from the settings
		 */
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The rationale check is false once the user has chosen not to be asked again, so
				// only the system app-details screen can grant it; that result comes back to
				// onActivityResult with code 1001.
				if(!MainActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					Intent myAppSettings = new Intent();
					myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
					MainActivity.this.startActivityForResult(myAppSettings, 1001);
				} else {
					if(!StorageUtils.hasPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						List<String> permissions = new ArrayList<String>();
						permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						MainActivity.this.requestPermissions(permissions.toArray(new String[permissions.size()]), 1001);
					}
				}
			}
		});
		
		//Setting up the base type here
		webViewParent = (ViewGroup) webView.getParent();
		
		//Container of the library fragment
		splashLayout = (RelativeLayout) findViewById(R.id.myContent_fragment_container);
		
		// A fragment the fragment manager already holds under this tag is reused when it is
		// visible.
		libraryFragment = (LibraryFragment) getFragmentManager().findFragmentByTag("LIB_FRAGMENT_LIST");
			
		//The Drop Down Fragment
		if(libraryFragment == null || !libraryFragment.isVisible())
		{
			libraryFragment = LibraryFragment.newInstance("0");
				
			// The same tag is used so that later lookups find this instance; commit is
			// asynchronous, so the fragment is not attached right away.
			getFragmentManager().beginTransaction().replace(R.id.myContent_fragment_container,libraryFragment,"LIB_FRAGMENT_LIST").commit();
		}	
		
		//Add a drop listener to the parent layout
		webViewParent.setOnDragListener(libraryFragment.new DragListener());

		//Hide the library container until it is needed
		splashLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Scan media to get updated media library after this,
	 * load the start page as per the type of player to use whether root or not
	 */
	private void scanMedia() {
		// The storage reset task runs only before the app is first marked initialized.
		if(!StorageUtils.isAppInitialized(preferences)){
			scanTask = new ResetStorageTask(this);
			scanTask.execute();
		}

		// The start page is loaded without waiting for the scan task to finish.
		loadStartPage();
	}

	/*This is used to make the settings view visible or Off, Along with that, when it is visible then layout parameter also set*/
	public final void setPreviewVisible(Boolean status)
	{
		TemplateState tmplt = TemplateState.getInstance();
		try
		{
			if(status)
			{
				// For media type 2 the container's height is the value of
				// StorageUtils.getDefaultWidthPx and its width fills the parent; every other media
				// type fills the parent both ways.
				ViewGroup.LayoutParams splashParam = splashLayout.getLayoutParams();
				if(TemplateState.getInstance().frameStore.mediaType !=2)
				{
					splashParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
					splashParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				else
				{
					splashParam.height = StorageUtils.getDefaultWidthPx(this);
					splashParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				splashLayout.setLayoutParams(splashParam);
				//Setting the count of images and videos
				setCountText(tmplt.frameStore.imageCount,tmplt.frameStore.videoCount);
				
				// Case 1 sets count limits by category, for example "L" with orientation "1000"
				// gives updateCounts(8,1) and other orientations give (2,1); a category matching
				// none of the strings leaves the fragment unchanged.
				int templateFrameMode=tmplt.frameStore.mediaType;
				String name=tmplt.frameStore.category;
				switch(templateFrameMode)
				{
				case 1:
					
					if(name!=null)
					{
						if(name.equals("AD"))
						{
							// The AD limits come from the theme's maximum image number and maximum
							// video seconds, not from fixed numbers.
							libraryFragment.updateCounts(tmplt.themeLimit.getMaxImageNum(),tmplt.themeLimit.getMaxVideoSec());
							libraryFragment.showContents(1);
						}
						if(name.equals("L"))
						{
							if(tmplt.frameStore.orientation.equalsIgnoreCase("1000"))
							{
								libraryFragment.updateCounts(8,1);
							}
							else
							{
								libraryFragment.updateCounts(2,1);
							}
							// Category L shows content type 2 only for player type 1 in ad mode;
							// otherwise it shows type 1.
							if(FirmwareState.getInstance().playerType == 1 && LibraryFragment.isAdMode())
							{
								libraryFragment.showContents(2);
							}
							else
							{
								libraryFragment.showContents(1);
							}
						}
						if(name.equals("M"))
						{
							libraryFragment.updateCounts(9,-1);
							libraryFragment.showContents(2);	
						}
						if(name.equals("S"))
						{
							// Category S allows 100 unless the player type is 1, which allows 20.
							if(FirmwareState.getInstance().playerType != 1)
							{
								libraryFragment.updateCounts(100,-1);
							}
							else
							{
								libraryFragment.updateCounts(20,-1);	
							}
							libraryFragment.showContents(2);
						}
						if(name.equals("P"))
						{
							libraryFragment.updateCounts(9,-1);
							libraryFragment.showContents(2);
						}
						if(name.equals("I"))
						{
							libraryFragment.updateCounts(5,-1);
							libraryFragment.showContents(2);
						}
					}
					break;
				// For an AD category, type 2 is shown first and the ad-mode check below still
				// runs, so a second showContents call follows.
				case 2:
					if(name !=null)
					{
						if(name.equalsIgnoreCase("AD"))
						{
							libraryFragment.showContents(2);
						}
					}
					if(LibraryFragment.isAdMode())
					{
						libraryFragment.showContents(2);
					}
					else
					{
						// A last mode of 0 becomes 5 for any player type but 1; otherwise the last
						// mode is reused, so player type 1 with last mode 0 shows 0.
						if(FirmwareState.getInstance().playerType != 1 && FirmwareState.getInstance().lastMode==0)
						{
							libraryFragment.showContents(5);
						}
						else
						{
							libraryFragment.showContents(FirmwareState.getInstance().lastMode);
						}
					}
					break;
				case 3:
					libraryFragment.showContents(2);
					break;
				// Media types other than 1, 2 and 3 show type 2 in ad mode and type 0 otherwise.
				default:
					if(LibraryFragment.isAdMode())
					{
						libraryFragment.showContents(2);
					}
					else
					{
						libraryFragment.showContents(0);
					}
					break;
				}

			}
			else
			{
				isShowing=false;
			}
			// Applied in both branches, so hiding only resets isShowing and makes the container
			// invisible.
			splashLayout.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
		}
		catch(Exception ex)
		{
			throw ex;
		}
		
	}
	
	@Override
	public final void onShowContents(int type)
	{
		// Forwards the listener call to the fragment unchanged.
		libraryFragment.showContents(type); 
	}
	
	@Override
	public final void onSelectionChanged()
	{
		TemplateState tmplt = TemplateState.getInstance();
		// Refreshes the displayed counts from the shared frame store after each selection change.
		setCountText(tmplt.frameStore.imageCount, tmplt.frameStore.videoCount);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// The pending-result flag is cleared for every result, whatever the request code.
		FirmwareState.getInstance().resultPending = false;

		TemplateState.getInstance();

		//Restart the app once the permission was granted from the settings
		if(1001 == requestCode && StorageUtils.hasPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Once permission has been granted from settings, the app relaunches itself: it
			// finishes this activity, starts the launch intent and kills the current process, so
			// no in-memory state carries over.
			Context context = getBaseContext();
			Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(i);
			Process.killProcess(Process.myPid());
		}
		
		//Scan the new contents
		if((4742 == requestCode || 4743 == requestCode) &&
				Activity.RESULT_OK == resultCode)
		{
			// For request code 4742 or 4743 with RESULT_OK, the file at the helper's filePath is
			// passed to the media scanner so the media store lists it.
			VideoCaptureHelper vcHelper = VideoCaptureHelper.getInstance(this);
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);        
			File imgFile = new File(vcHelper.filePath);
			Uri contentUri = Uri.fromFile(imgFile);
			mediaScanIntent.setData(contentUri);
			vcHelper.context.sendBroadcast(mediaScanIntent);       
		}
	}
        
    @Override
    public void onDestroy() {
        super.onDestroy();
		
        // Pairs with the registerReceiver call in createViews.
        unregisterReceiver(mediaScanReceiver);
		// The wake lock is null if createViews never ran.
		if(null != wakeLock)
			wakeLock.release();
		
		// Killing the process here means singletons such as FirmwareState and TemplateState never
		// carry over to the next launch.
		Process.killProcess(Process.myPid());
    }
	
	@SuppressLint("NewApi")
	@Override
	public void onResume()
	{
		super.onResume();
		// Status 1 is sent with keepCallback set, so the same JavaScript callback stays registered
		// for later status messages.
		if(eventChannel != null)
		{
			PluginResult result = new PluginResult(PluginResult.Status.OK, 1);
			result.setKeepCallback(true);
			eventChannel.sendPluginResult(result);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// When permission is granted, every start calls loadStartPage, which loads a page only if
		// none is loaded yet.
		if(StorageUtils.needsRuntimePermission()) {
			if(StorageUtils.hasPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				loadStartPage();
			} else {
				// Schedules the same delayed splash-clearing and request steps as createViews,
				// unless a request is already pending.
				if(!permissionRequested) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (splashScreen != null) {
								splashScreen.setBackground(null);
								splashScreen.removeAllViews();
								splashScreen = null;
							}

							if (permissionPage != null) {
								permissionPage.setVisibility(View.VISIBLE);
							}
							List<String> permissions = new ArrayList<String>();
							if (!StorageUtils.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							}
							if (!permissions.isEmpty()) {

								permissionRequested = true;
								requestPermissions(permissions.toArray(new String[permissions.size()]), 1001);
							}
						}
					},2000);
				}
			}
		}else {
			loadStartPage();
		}
	}

	private void loadStartPage() {
		// A null URL means no page is loaded yet, so later calls do not reload the web app.
		if(webView.getUrl() == null){
			int type=StorageUtils.getPlayerType(preferences);
			// Player types above 0 open the quick-start page; 0 or below open Cordova's configured
			// launchUrl.
			if (type >0){
				webView.loadUrl("file:///android_asset/www/quickstart/QuickStart.html");
			}
			else{
				webView.loadUrl(launchUrl);
			}
		}

		// Marked on every call, so the next createViews takes the already-initialized branch and
		// skips the storage reset.
		StorageUtils.setAppInitialized(preferences);
		StorageUtils.saveAppVersion(preferences, StorageUtils.getAppVersion(this));

		if (permissionPage != null) {
			permissionPage.setVisibility(View.GONE);
		}

		FirmwareState appConfig = FirmwareState.getInstance();
		// The library shows type 5 only when a refresh is needed, the fragment is visible and
		// thumbnail work was cancelled; the flag is cleared either way.
		if(appConfig.refreshNeeded && libraryFragment != null
				&& libraryFragment.isVisible()){
			if(ThumbnailHelper.cancelled) {
				libraryFragment.showContents(5);
			}
		}
		appConfig.refreshNeeded = false;

		if(eventChannel != null && StorageUtils.hasPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			String className = getTopActivityName();
			// Status 1 is not sent while PreviewActivity is at the top of the task.
			if(!className.equalsIgnoreCase("app.media.PreviewActivity")) {
				PluginResult result = new PluginResult(PluginResult.Status.OK, 1);
				result.setKeepCallback(true);
				eventChannel.sendPluginResult(result);
			}
		}
	}


	/**
	 * Below API 23 it reads the top activity of the first running task; from API 23 on it uses the
	 * first of this app's tasks. In both cases get(0) throws if the list is empty.
	 */
	private String getTopActivityName(){
		String name = "";

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		if(android.os.Build.VERSION.SDK_INT < 23) {
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
			ActivityManager.RunningTaskInfo ar = runningTaskInfo.get(0);
			name = ar.topActivity.getClassName().toString();
		} else {
			List<ActivityManager.AppTask> runningTaskInfo = manager.getAppTasks();

			ActivityManager.AppTask ar = runningTaskInfo.get(0);
			name = ar.getTaskInfo().topActivity.getClassName().toString();
		}

		return name;
	}

        /*
	 * Creates a thumbnail for every file of the array and sets its path on the entry
	 * 
	 */
        public final JSONArray generateThumbnails(JSONArray fileArray){
	
        isShowing=false;

	JSONArray gotArray = new JSONArray();
	
	int arrayLength = fileArray.length();
	// Each entry needs actualPath, uniqueId and fileType; an entry missing one of them throws, is
	// caught, and is left out of the result.
	for(int itr = 0; itr<arrayLength; itr++){
		try {
			JSONObject jobj = (JSONObject) fileArray.get(itr);
			String path  = jobj.getString("actualPath");
			String id  = jobj.getString("uniqueId");
			String type = jobj.getString("fileType");
	
			Bitmap bmap;
			String ext = ThumbnailHelper.getFileExtension(path);
			// The thumbnail is named after the unique id, so id "42" gives "42.jpeg" in thumbDir,
			// and entries with the same id share one file.
			String tName = (id+".jpeg");
			File thumbFile = new File(ThumbnailHelper.thumbDir,tName);
	
			// Videos get a MINI_KIND frame from ThumbnailUtils; other extensions go through
			// ThumbnailHelper.
			if(ThumbnailHelper.isVideoExtension(ext)){
				bmap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Video.Thumbnails.MINI_KIND);
			}else{
				bmap = ThumbnailHelper.createThumbnail(path, true);
			}
			if(bmap != null){
				ThumbnailHelper.saveBitmap(bmap, thumbFile, ext);
				String thumbnail = ThumbnailHelper.thumbDir+tName;
				// The entry objects from the input array are changed in place and put into the
				// result, so the caller's array also gains imgPath.
				jobj.put("imgPath", thumbnail);
				gotArray.put(jobj);
			}else{
				// When no bitmap is made, the entry is still returned with placeholder paths:
				// "video", compared ignoring case, gets placeholder 1 and any other file type gets
				// placeholder 2.
				if(type.equalsIgnoreCase("video")) {
					jobj.put("imgPath", ThumbnailHelper.thumbPathForType(1));
					jobj.put("thumbPath", ThumbnailHelper.thumbPathForType(1));
				} else {
					jobj.put("imgPath", ThumbnailHelper.thumbPathForType(2));
					jobj.put("thumbPath", ThumbnailHelper.thumbPathForType(2));
				}
				gotArray.put(jobj);
			}
		}catch(JSONException ex){
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	return gotArray;
	}
	
	/*
	 * To process the key event received from user  
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		LOG.d(TAG, "MainActivity : onKeyDown");
		
		TemplateState tmplt = TemplateState.getInstance();
		boolean rValue = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is passed to the web app as Cordova's backbutton event, and true is returned so
			// the activity does not handle back itself.
			this.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
			// Stored entries are cleared only while the library fragment is visible.
			if(tmplt.entriesByKey!=null && (libraryFragment != null && libraryFragment.isVisible())){
				tmplt.entriesByKey.clear();
			}
			rValue = true;
		}
		else
		{
			// For other keys the superclass return value is dropped and false is returned.
			super.onKeyDown(keyCode, event);
		}
		
		return rValue;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean rValue = false;
		// Keys never reach super.dispatchKeyEvent. When appView is null the event is reported unhandled;
		// when getView() returns null it is reported handled.
		if(null != appView)
		{
			View nextFoc = appView.getView();
			if(null !=nextFoc) 
			{
				rValue=nextFoc.dispatchKeyEvent(event);
			}
			else
			{
				rValue=true;
			}
		}
		return rValue;
	}
	
	@Override
	public final void onToggle(final boolean show)
	{
		// The transaction is created on the calling thread but filled and committed on the UI
		// thread.
		final FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only a change of state adds an operation; a repeated show or hide commits an
				// empty transaction.
				if(libraryFragment.isHidden() && show)
				{
					fTransaction.show(libraryFragment);
					splashLayout.setVisibility(View.VISIBLE);
					if(libraryFragment.rootView != null)
					{
						libraryFragment.rootView.setVisibility(View.VISIBLE);
					}
				}
				else if(!libraryFragment.isHidden() && !show)
				{
					fTransaction.hide(libraryFragment);
					if(libraryFragment.rootView != null)
					{
						libraryFragment.rootView.setVisibility(View.GONE);
					}
					// Hiding sets the container to GONE, while setPreviewVisible hides it with
					// INVISIBLE.
					splashLayout.setVisibility(View.GONE);
					
				}
				fTransaction.commit();
			}
		});
	}
	
	/*Displays the selected image and video counts*/
	public final void setCountText(int imageCount,int videoCount){
		TemplateState tmplt = TemplateState.getInstance();

		libraryFragment.selImgCount.setText(String.valueOf(imageCount));
		// The video count is written only while its view is shown; for category AD it shows
		// lastUpdate in whole seconds, for example 12500 becomes 12.
		if(libraryFragment.selVdoCount.isShown()){
			if(tmplt.frameStore.category.equals("AD")){
				libraryFragment.selVdoCount.setText(String.valueOf((int)Math.floor(tmplt.lastUpdate/1000L)));
			}else{
				libraryFragment.selVdoCount.setText(String.valueOf(videoCount));
			}
		}
	}

	@Override
	public final void onDropDownClosed() 
	{
		// Resets the drop-down flag, arrow icon and filter popup together, so the fragment's next
		// toggle starts from the closed state.
		libraryFragment.dropDownOpen = false;
		libraryFragment.arrowIcon.setImageResource(R.drawable.ic_title_arrow_down);
		libraryFragment.filterPopup.setVisibility(View.GONE);
	}
	
	/***
	 * Notification on configuration Change
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPause()
	{
		if(eventChannel != null)
		{
			// Status 2 marks the pause and is sent before super.onPause, so it matches the status
			// 1 sent on resume.
			PluginResult result = new PluginResult(PluginResult.Status.OK, 2);
			result.setKeepCallback(true);
			eventChannel.sendPluginResult(result);
		}

		super.onPause();
	}

	/**As per the marshmallow permission for read and write permission granted then scan media for load all data.
	 * Otherwise displays the permission page*/

	@SuppressLint("NewApi")
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1001: {
				// Clearing the flag allows onStart or the setting button to request the permission
				// again.
				permissionRequested = false;
                boolean permission = true;
                // If request is cancelled, the result arrays are empty.
                for (int j = 0; j < grantResults.length; j++) {
					// A single denied entry marks the whole request as denied.
					if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
						permission = false;
					}
                }

                // An empty result array means the request was cancelled, so it counts as denied
                // even though no entry failed.
                if (permission && grantResults.length > 0) {
                    scanMedia();
                } else {
                    // permission denied, show the permission page
                    if (splashScreen != null) {
						splashScreen.setBackground(null);
						splashScreen.removeAllViews();
                        splashScreen=null;
					}
				
                    if (permissionPage != null) {
						permissionPage.setVisibility(View.VISIBLE);
					}
                }
                // Return here so the handled request code does not reach the superclass handler.
                return;
                
            }
            default: 
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

/*
 * Exposes a Cordova plugin that maps numeric action codes to several jobs: device discovery,
 * device connection, file and firmware upload, firmware and design-element downloads, deletion
 * under external storage, and a TLS handshake check. Discovery uses the shared
 * ServiceDiscoveryManager instance. Upload, firmware-info and timer actions send Message codes to
 * the AutoDiscoveryClient in uploadService, which only a connect action (7003, 7016 or 7028)
 * creates. Replies from the connection service arrive on a Handler that forwards them to the
 * callbackContext field, and each execute call overwrites that field. FirmwareState is shared with
 * the background tasks and holds the connection settings and a cancellation flag.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.media.AutoDiscoveryClient;
import app.media.DesignElementsDownloadTask;
import app.media.DeviceConnection;
import app.media.DiscoveryService;
import app.media.FirmwareDownloadTask;
import app.media.FirmwareInfoTask;
import app.media.FirmwareState;
import media.ServiceDiscoveryManager;
import app.media.StorageUtils;
import app.media.TlsHandshakeChecker;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;

public class NetworkManagerPlugin extends CordovaPlugin{
	
	/**
	 * Shared instance set by action 7001 and used by stopDiscovery.
	 */
	private ServiceDiscoveryManager discoveryService;
	/**
	 * Set only by startConnectionService. Until a connect action runs it is null, and actions
	 * 7005, 7007, 7009 and 7010 then throw, which makes execute return false.
	 */
	private AutoDiscoveryClient uploadService;
	/**
	 * Replaced on every execute call, so handler replies and timeoutRunnable go to the callback of
	 * the most recent action, not to the one that started the connection.
	 */
	CallbackContext callbackContext;
	/**
	 * Connection mode: 3 for action 7003, 1 for 7016 and 2 for 7028. connectionTypeRunnable reads
	 * it when it fires.
	 */
	private int connectionType;
	private FirmwareDownloadTask prefsTask;
	private FirmwareInfoTask firmwareInfoTask;
	private DesignElementsDownloadTask siteDownloadTask;
	
	private Handler handler = new Handler();
	/**
	 * Sends message 1001 with the current connectionType under "con_type". startConnectionService
	 * schedules it 2 seconds after setting up the client.
	 */
	private Runnable connectionTypeRunnable = new Runnable() {
		
		public void run() {
		    Message msg = Message.obtain(null, 1001);			
			Bundle data = new Bundle();
			data.putInt("con_type", connectionType);									
			msg.setData(data);
			
			uploadService.sendMessage(msg);			
		}
	};
	
	/**
	 * Reports status "8005" to whichever callback is current when it runs.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		public void run() {
			if (callbackContext != null) {
				PluginResult dcResultNoDevice = new PluginResult(Status.OK,"8005");
				callbackContext.sendPluginResult(dcResultNoDevice);
			}
		}
	};
	
	static String logTag = NetworkManagerPlugin.class.getSimpleName();
	@Override
	public boolean execute(String action,String jsonParamStr, CallbackContext callbackContext) {
		boolean callbackvalue = true;
		Log.d(logTag, "@ execute");
		this.callbackContext = callbackContext;
		try {
			// Action strings are turned into numbers by StorageUtils.toInt. An unknown code falls
			// to default and execute returns false.
			switch (StorageUtils.toInt(action)) {			
			case 7001: {
				// Without Wi-Fi, discovery is not started and "8001" is returned instead.
				if (!StorageUtils.isWifiEnabled(cordova.getActivity())) {
					Log.d(DiscoveryService.TAG, "No Device Found");					
					PluginResult dcResultNoDevice = new PluginResult(Status.OK,"8001");					
					if (callbackContext != null) {
						callbackContext.sendPluginResult(dcResultNoDevice);
					}
					break;
				}
				
				Log.d(DiscoveryService.TAG, "@startAutoDiscoverySrvc");
				Activity activity = cordova.getActivity();
				DiscoveryHandler discoveryHandler = new DiscoveryHandler(this);
				// The manager is created once and then reused. Only the DiscoveryHandler built on
				// the first call is passed to it; handlers built on later calls are not handed to
				// anything.
				if (ServiceDiscoveryManager.instance == null) {
					ServiceDiscoveryManager.instance = new ServiceDiscoveryManager(activity, discoveryHandler);
				}
				discoveryService = ServiceDiscoveryManager.instance;
				
				// The service is both started and bound, so stopDiscovery both unbinds and stops
				// it.
				discoveryService.context.startService(new Intent(discoveryService.context, discoveryService.serviceClass));
				discoveryService.bind();
				break;
			}
			case 7002:{
				stopDiscovery();
				break;
			}
			//API call for device connection.
			case 7003:{
				startConnectionService(jsonParamStr,3);
				break;
			}
			//API call for cancel the device connection.
			case 7004:{				
				// Teardown happens only when the DeviceConnection service is running and a client
				// exists. Otherwise timeoutRunnable is posted at once, so the caller still
				// receives "8005".
				if(StorageUtils.isServiceRunning(DeviceConnection.class.getName(),(ActivityManager) this.cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE)) && null != uploadService) {
					uploadService.unbind();
					uploadService.context.stopService(new Intent(uploadService.context, uploadService.serviceClass));
					// Removing any pending timeoutRunnable first means repeated cancel calls yield
					// a single delayed "8005".
					handler.removeCallbacks(timeoutRunnable);
					handler.postDelayed(timeoutRunnable, 2000);
				} else {
					handler.removeCallbacks(timeoutRunnable);
					// Not connected. Just reset and return.
					handler.post(timeoutRunnable);
				}
				break;
			}
			//API call for upload the meta info of an image.
			case 7005:{
				Log.d(logTag, "@ Upload initiated");
				// Sends the JSON metadata unchanged as upload message 1004 with is_firmware false.
				// Action 7009 sends the same message with the stored firmware path and is_firmware
				// true.
				Message msgFileUpload = Message.obtain(null, 1004);			
				Bundle dataFileUpload = new Bundle();
				dataFileUpload.putString("export_meta_info",jsonParamStr);
				dataFileUpload.putBoolean("is_firmware", false);
				msgFileUpload.setData(dataFileUpload);									
				uploadService.sendMessage(msgFileUpload);			
				break; 				
			}
			case 7008:{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());	
				// The task gets the default preferences and this call's callback. The reference is
				// kept so action 7006 can cancel it.
				prefsTask = new FirmwareDownloadTask(prefs, callbackContext);				 
				prefsTask.execute();
				
				break; 				
			}

			// Sets the shared cancelled flag. It stays true until action 7011 or 7017 clears it.
			case 7006:
				/** aborts any pending asyncTasks **/
				FirmwareState.getInstance().cancelled = true;

				// A task is cancelled with interruption allowed. Its reference is cleared only if
				// it was not already cancelled.
				if (firmwareInfoTask != null) {
					if (!firmwareInfoTask.isCancelled()) {
						firmwareInfoTask.cancel(true);
						firmwareInfoTask=null;
					}
				}
				if (prefsTask != null) {
					if (!prefsTask.isCancelled()) {
						prefsTask.cancel(true);
						prefsTask=null;
					}
				}
				if (siteDownloadTask != null) {
					if (!siteDownloadTask.isCancelled()) {
						siteDownloadTask.cancel(true);
						siteDownloadTask=null;
					}
				}
				// The cancel request (message 1005) goes out only if a client exists and its
				// service is running. The handler's case 1005 then sends "8018" again.
				if(null != uploadService && StorageUtils.isServiceRunning(DeviceConnection.class.getName(),(ActivityManager) this.cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE))) { 
					Log.d(logTag, "@ cancelUploadRequest");
					Message cancelUploadReq = Message.obtain(null, 1005);
					uploadService.sendMessage(cancelUploadReq);
				}
				/** send pluginresult to client **/
				if (null!=callbackContext) {
					Log.d(logTag," !!   :CANCEL EXECUTION TASK:  !!"); 
					PluginResult dcResultAfterFinish = new PluginResult(Status.OK,"8018");
					// keepCallback leaves the JavaScript callback open, so the later "8018" from
					// the handler can still be delivered.
					dcResultAfterFinish.setKeepCallback(true);
					callbackContext.sendPluginResult(dcResultAfterFinish);
				}
				break;
			case 7007:{						
				Log.d(logTag, "@ getDeviceFirmwareInfo");	
				// Requests firmware info from the device. The handler's case 1006 forwards the
				// "updateFirmwareInfo" value with keepCallback.
				Message  getFirmwareInfoMsg = Message.obtain(null, 1006);  
				uploadService.sendMessage(getFirmwareInfoMsg);
				break;
			}
			case 7009:{
				Log.d(logTag, "@ startFirmwareUpload intiated");
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());				
				// The firmware path is read from preferences and trimmed before it is sent.
				String filePath = StorageUtils.getFirmwarePath(prefs).trim();
				Message msgFileUpload = Message.obtain(null, 1004);			
				Bundle dataFileUpload = new Bundle();
				dataFileUpload.putString("export_meta_info",filePath);
				dataFileUpload.putBoolean("is_firmware", true);
				msgFileUpload.setData(dataFileUpload);									
				uploadService.sendMessage(msgFileUpload);	
				break;
			}
			case 7016:{
				startConnectionService(jsonParamStr,1);
				break;
			}
			case 7028:{
				
				startConnectionService(jsonParamStr,2);
				break;
			}
			case 7010:{
				Log.d(logTag, "@ setOnOffTimerInfo");
				// Forwards the on/off timer JSON unchanged as message 1007. The handler's case
				// 1007 replies without keepCallback.
				Message  setOnOffTimerInfoMsg = Message.obtain(null, 1007);
				Bundle dataFileUpload = new Bundle();
				dataFileUpload.putString("onoff_timer", jsonParamStr);
				setOnOffTimerInfoMsg.setData(dataFileUpload);
				uploadService.sendMessage(setOnOffTimerInfoMsg);
				break;
			}
			case 7011:
			{
				try {
					/** abort any cancelled task **/
					FirmwareState.getInstance().cancelled = false;					
					// A null or empty parameter does nothing and sends no reply.
					if (null != jsonParamStr && jsonParamStr.length() > 0) {
						String replace = jsonParamStr.replace("\"", "");
						// Expects "model>>>>version>>>>region" once quotes are removed;
						// "\"M1>>>>V2>>>>R3\"" gives M1, V2 and R3. With fewer than three parts,
						// ArrayIndexOutOfBoundsException is caught below and reported through
						// callbackContext.error.
						String[] split = replace.split(">>>>");
						String modelName = split[0];
						String currentFWVersion = split[1];
						String region = split[2];
						Log.e(logTag, "getfirmwareinfo : "+ modelName + ">>>" + currentFWVersion + ">>>" + region);
						// For one specific region value, the firmware version is replaced by a
						// fixed string before the lookup.
						if(region.equals("T-HKMLAKUC")){
							currentFWVersion="010FFP";
						}
						Log.e(logTag, "getfirmwareinfo : "+ modelName + ">>>" + currentFWVersion + ">>>" + region);
						
						/** get firmware info from local preferences **/
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());	
						// Kept in firmwareInfoTask so action 7006 can cancel it.
						firmwareInfoTask = new FirmwareInfoTask(prefs,callbackContext,currentFWVersion,modelName,region);
						firmwareInfoTask.execute();								
					}
					}catch(Exception e){
						// Appending "" turns a null message into the text "null" rather than
						// passing null.
						Log.e(logTag, e.getMessage()+"");
						if (callbackContext != null) {
							callbackContext.error(e.getMessage()+"");
						}
						e.printStackTrace();
					}
				
					break;
				}
			case 7017:{
				Log.d(logTag, "Receive js call to inovek startRSiteDownload.");
				if (StorageUtils.isWifiEnabled(cordova.getActivity())) {
					/** parse json data **/
					
					String replacedSiteJsonData = jsonParamStr.replace("\"", "");			

					// Quotes are removed and the result trimmed. The cancelled flag left by action
					// 7006 is cleared before the new task starts.
					String trimedTemplateRData = replacedSiteJsonData.trim();
					/** Clear any previous task **/
					FirmwareState.getInstance().cancelled = false;
					siteDownloadTask = new DesignElementsDownloadTask(callbackContext, trimedTemplateRData);
					siteDownloadTask.execute();

				} else {
					// Without Wi-Fi no download starts and "8027" is returned.
					if (callbackContext != null) {
						PluginResult dcResultAfterSuccess = new PluginResult(Status.OK, "8027");
						callbackContext.sendPluginResult(dcResultAfterSuccess);
					}
					
				}
					
				
				break;
			}

			case 7018:
			{
				
				// The name is resolved against external storage. This action sends no reply,
				// whatever the outcome.
				String templatePathName = jsonParamStr.replace("\"", "").trim();
				File location = new File(StorageUtils.getExternalStoragePath(), templatePathName);
				File storageBase = new File(StorageUtils.getExternalStoragePath(), ".");
				
				// Names that escape the storage folder, such as "../x", are only logged.
				if (!isWithinFolder(storageBase, location)) {
					Log.d(logTag,"Path outside storage folder: " + templatePathName);
				} else if(location.isFile() && location.exists()) {
					// Regular files are deleted directly, existing directories go to
					// deleteRecursively, and missing paths are ignored.
					boolean isDeleted = location.delete();
					Log.d(logTag,"Deleted: "+ isDeleted);
				} else if (location.exists()){
					Log.d(logTag,"delete directory: ");
					StorageUtils.deleteRecursively(location);
				}
				
				break;
			}
			case 7029:{
				String tlsHandshakeData = jsonParamStr.replace("\"", "");
				// Quotes are stripped. The checker is given the application context and the
				// callback, and nothing more is done here.
				new TlsHandshakeChecker(tlsHandshakeData,cordova.getActivity().getApplicationContext(),callbackContext);
				break;
			}
			default:{
				callbackvalue = false;
				break;
			}
			}
		}
		catch (Exception e) {
			// Any exception a case does not catch itself makes execute return false, and this
			// method sends no reply for it.
			callbackvalue = false;
			}
			
			return callbackvalue;
	}
	
	/**
	 * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
	 * The base gets a trailing separator, so "/s/ab" does not match base "/s/a", and the base
	 * itself also fails. getCanonicalPath may throw IOException, which reaches execute's outer
	 * catch.
	 */
	private static boolean isWithinFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/*
	 * Stop Discovery by unbind and stop from Discovery Service
	 */
	final void stopDiscovery(){				
		// Does nothing if discovery never started or its service is no longer running.
		if (null != discoveryService && StorageUtils.isServiceRunning(DiscoveryService.class.getName(),(ActivityManager) this.cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE))) {
			
			discoveryService.unbind();
			discoveryService.stop();
		}
		
	}
			
	/*
	 * Start connect the remote device . Initializing and Create Device Connection service with all_share/anynet+ message.
	 */
	private void startConnectionService(String strJsonConnectionParam,int connectionType){		
		try{

				// Stored for connectionTypeRunnable, which reads it when it fires 2 seconds later.
				this.connectionType = connectionType;
		        String replacedJsonData = strJsonConnectionParam.replace("\"", "");			
				// Format after quote removal is "key>>>>flag>>>>password". "dev>>>>0" gives a
				// normal connection with an empty password, and "dev>>>>1>>>>p" selects Wi-Fi
				// Direct with password p. A non-numeric flag or a missing part throws and is
				// reported through callbackContext.error.
				String[] connectionParams = replacedJsonData.split(">>>>");
				String deviceKey = connectionParams[0].trim();				
				boolean useWifiDirect = Integer.parseInt(connectionParams[1])==1 ? true:false;
				String password = "";					
						 
				if (useWifiDirect) {	 
					password = connectionParams[2]; 
				}
				
				FirmwareState state = FirmwareState.getInstance();
				state.ipAddress= deviceKey;
				// Connection settings go into the shared FirmwareState. TLS is enabled when the
				// key appears in its tlsDevices collection.
				state.tlsEnabled = state.tlsDevices.contains(deviceKey);
				state.useWifiDirect = useWifiDirect;
				state.password=password;
				
				// Service messages become plugin results for the current callbackContext. Codes
				// 1001, 1004 and 1006 set keepCallback so more results can follow; 1002, 1005 and
				// 1007 do not.
				uploadService = AutoDiscoveryClient.getInstance(this.cordova.getActivity(), new Handler() {
					@Override
				    public void handleMessage(Message msg) {
						switch (msg.what) {
			            case 1001:
			            	PluginResult dcResultAfterSuccess = new PluginResult(Status.OK,msg.getData().get("connection_result").toString());
							dcResultAfterSuccess.setKeepCallback(true);
							callbackContext.sendPluginResult(dcResultAfterSuccess);
			                break;
			            case 1004:
			            	PluginResult dcResultFileUpload = new PluginResult(Status.OK,msg.getData().get("file_upload").toString());
			            	dcResultFileUpload.setKeepCallback(true);
			            	callbackContext.sendPluginResult(dcResultFileUpload);
			            	break;
			            case 1002:
			            	PluginResult dcResultDisconnected = new PluginResult(Status.OK,msg.getData().get("Disconnected").toString());			
			            	callbackContext.sendPluginResult(dcResultDisconnected);
			            					            	
			        		// On disconnect the activity switches to sensor landscape, then the
			        		// client is unbound and its service stopped.
			        		cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
							
							if (uploadService != null) {
								uploadService.unbind();
								uploadService.unbind();
								uploadService.context.stopService(new Intent(uploadService.context, uploadService.serviceClass));
							}
			            	break;
			            case 1005:
			            	PluginResult dcCancelResult = new PluginResult(Status.OK,"8018");			            						
							callbackContext.sendPluginResult(dcCancelResult);
			            	break;
			            case 1006:
			            	PluginResult dcUpdateFirmwareInfoPluginResult = new PluginResult(Status.OK, msg.getData().get("updateFirmwareInfo").toString());
			            	dcUpdateFirmwareInfoPluginResult.setKeepCallback(true);
							callbackContext.sendPluginResult(dcUpdateFirmwareInfoPluginResult);
							break;
			            case 1007:
			            	PluginResult dcUpdateOnOffTimerInfoPluginResult = new PluginResult(Status.OK, msg.getData().get("onoff_timer").toString());
							callbackContext.sendPluginResult(dcUpdateOnOffTimerInfoPluginResult);
			            	break;
						default:
							super.handleMessage(msg);
						}
				     }
				} );
				
				
				// Binding and starting happen only when the service is not already running;
				// otherwise the running service is reused.
				if (!StorageUtils.isServiceRunning(DeviceConnection.class.getName(),(ActivityManager) this.cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE))) {										
					uploadService.bind();
					uploadService.context.startService(new Intent(uploadService.context, uploadService.serviceClass));
					uploadService.bind();
				}
				
				// Any pending connection-type message is dropped, so repeated connect calls send
				// one message, 2 seconds after the latest call.
				handler.removeCallbacks(connectionTypeRunnable);
				handler.postDelayed(connectionTypeRunnable, 2000);
				
		    }catch(Exception ex){
		    	// Parse and setup errors reach JavaScript through callbackContext.error and are
		    	// not rethrown.
		    	Log.e(DeviceConnection.TAG,"Exception: "+ex.getMessage());
		    	if (callbackContext != null) {
		    		callbackContext.error(ex.getMessage()+"");
		    	}
		    }
	}
}

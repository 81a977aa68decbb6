/*
 * Turns a discovery result message into a reply to the plugin's callback. For message 16385 it
 * reads the DeviceInfo list under "ipAddrList", sorts it, and records in FirmwareState the
 * addresses whose tlsRequired is "1". It then sends either a JSON array with one eleven-field
 * object per device, or the string "8001" when nothing usable is found. Every 16385 message ends
 * with stopDiscovery, whichever branch it takes.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.DeviceInfo;
import app.media.DiscoveryService;
import app.media.FirmwareState;

import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DiscoveryHandler extends Handler {    
    private NetworkManagerPlugin plugin;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * messages are handled on that thread.
     */
    DiscoveryHandler(final NetworkManagerPlugin plugin) {
        super();
    this.plugin = plugin;        
    }
    
    public void handleMessage(final Message msg) {
        switch (msg.what) {          
        case 16385:
           
       	 final Bundle bundle = msg.getData();
       	 List <DeviceInfo> discoveredDevices = new ArrayList<DeviceInfo>();
		 // The empty list made above is replaced at once; getParcelableArrayList returns null when
		 // the key is absent, which the check below routes to the 8001 branch.
		 discoveredDevices = bundle.getParcelableArrayList("ipAddrList");			        	 
       	 if (discoveredDevices != null && discoveredDevices.size() > 0) 
       	 {
       		// The order comes from DeviceInfo's own compareTo and becomes the order of the JSON
       		// array sent.
       		Collections.sort(discoveredDevices);
       		System.out.println("Info");
       		for(final DeviceInfo info:discoveredDevices){            			
       			System.out.println(info.deviceName);            			
       			// a later connect to this device uses TLS once an announcement asked for it; a
       			// later announcement without the flag doesn't turn it off
       			if ("1".equals(info.tlsRequired)) {
       				FirmwareState.getInstance().tlsDevices.add(info.ipAddress);
       			}
       		}
       		Log.d(DiscoveryService.TAG, "@updateDeviceListInfo:");
       		PluginResult dcResult;
       		JSONArray DeviceDetailArray = new JSONArray();
       		try{
       			// len always equals i, so each object goes to the next index in sorted order.
       			for(int i = 0,len = 0; i < discoveredDevices.size(); i++,len++){
       				JSONObject DeviceInfoObject = new JSONObject();
       				DeviceInfoObject.put("device_name",discoveredDevices.get(i).deviceName);
       				DeviceInfoObject.put("device_ip",discoveredDevices.get(i).ipAddress);
       				DeviceInfoObject.put("connect_status",discoveredDevices.get(i).status);
       				DeviceInfoObject.put("device_type",discoveredDevices.get(i).model);
       				DeviceInfoObject.put("network_type",discoveredDevices.get(i).discoverySource);
       				DeviceInfoObject.put("storage_type",discoveredDevices.get(i).storageType);
       				DeviceInfoObject.put("total_space",discoveredDevices.get(i).totalSpace);
       				DeviceInfoObject.put("available_space",discoveredDevices.get(i).availableSpace);
       				DeviceInfoObject.put("firmware_version",discoveredDevices.get(i).firmwareVersion);
       				DeviceInfoObject.put("mac_address",discoveredDevices.get(i).macAddress);
       				DeviceInfoObject.put("tls_required",discoveredDevices.get(i).tlsRequired);
       				DeviceDetailArray.put(len,DeviceInfoObject);
       			}
       			JSONObject DeviceDetailObject = new JSONObject();
       			DeviceDetailObject.put("device_details",DeviceDetailArray);
       		}
       		catch (JSONException e) {	
       			Log.e(NetworkManagerPlugin.logTag,"JSONException :" + e.getMessage());
       		}
       		catch (Exception e) {	
       			Log.e(NetworkManagerPlugin.logTag,"Exception :" + e.getMessage());
       		}
       		if (DeviceDetailArray != null && DeviceDetailArray.length() > 0) {
				Log.d(DiscoveryService.TAG,"Device ready to send: "+ DeviceDetailArray.length());
				dcResult = new PluginResult(Status.OK,DeviceDetailArray);
			}else{
				//No device found.
				Log.e(DiscoveryService.TAG, "No Device Found");						
				// 8001 goes out with status OK, as in the empty-list branch, so the callback tells
				// an empty result from a found one by string versus array.
				dcResult = new PluginResult(Status.OK,"8001");
			}
			// With no callback set the result is dropped, but discovery is still stopped.
			if (this.plugin.callbackContext != null) {
				this.plugin.callbackContext.sendPluginResult(dcResult);
			}
			this.plugin.stopDiscovery();
        }
       	 else
       	 {
       		    Log.d(DiscoveryService.TAG,"No Device Found, So stop discovery service.");
				final PluginResult dcResult = new PluginResult(Status.OK,"8001");
				if (this.plugin.callbackContext != null) {
					this.plugin.callbackContext.sendPluginResult(dcResult);
				}
				this.plugin.stopDiscovery();
       	 }
          break;
        
		
			default:
                super.handleMessage(msg);
        }
     }
}

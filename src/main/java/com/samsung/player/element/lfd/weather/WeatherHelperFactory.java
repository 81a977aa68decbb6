/*
 * Maps int server IDs to helper classes and makes a new helper for an ID on each call. Helper
 * classes add themselves through registerHelper from their static initializers, so an ID resolves
 * only after its class has been initialized.
 */
package com.samsung.player.element.lfd.weather;

import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.media.PreviewLog;

final class WeatherHelperFactory {

	private static WeatherHelperFactory instance = null;
	/**
	 * SparseArray keyed by server ID; registering an ID again replaces the class stored for it.
	 */
	private static  SparseArray<Class<?>> weatherHelperMap = null;
	
	private static final Object GET_INSTANCE_LOCK = new Object();
	
	private boolean isDebugEnabled = false;
	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
	static {
		weatherHelperMap = new SparseArray<Class<?>>();
	}
	
	private WeatherHelperFactory(){
		
	}
	
	static WeatherHelperFactory getInstance(){
		synchronized (WeatherHelperFactory.GET_INSTANCE_LOCK) {
            if (instance == null) {
                instance = new WeatherHelperFactory();
            }
            return instance;
        }
	}
	
	/**
	 * Calls the class's static no-argument constructHelper by reflection, with null as receiver.
	 * Returns null when no class is registered or the call fails, and the reflection exceptions
	 * are only logged.
	 */
	final WeatherHelper getWeatherHelper(int ServerID){
    	WeatherHelper mWeatherHelper = null;
    	Class<?> helperClass = getHelperClass(ServerID);
    	if(helperClass != null){
    		try {
				Method constructHelper = 
						helperClass.getDeclaredMethod("constructHelper", new Class<?>[] {});
				mWeatherHelper = (WeatherHelper) constructHelper
						.invoke(null, new Object[] {});
			} catch (NoSuchMethodException e) {
				PreviewLog.logPreview(e);
			} catch (IllegalArgumentException e) {
				PreviewLog.logPreview(e);
			} catch (IllegalAccessException e) {
				PreviewLog.logPreview(e);
			} catch (InvocationTargetException e) {
				PreviewLog.logPreview(e);
			}
    	}
    	return mWeatherHelper;
    }
    
    public static synchronized void registerHelper(int serverID, Class<?> helperClass){
    	weatherHelperMap.put(serverID, helperClass);
    }
    
    /**
     * This method and registerHelper both lock on the class object, so lookups and registrations
     * do not interleave.
     */
    private static synchronized Class<?> getHelperClass(int serverID){
    	Class<?> helperClass = null;
    	if(weatherHelperMap != null){
    		helperClass = weatherHelperMap.get(serverID);
    	}
    	return helperClass;
    }
}

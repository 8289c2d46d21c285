/*
 * Holds process-wide shared objects in a string-keyed map, with every access synchronized on the
 * class. init must run before puts take effect: before init and after uninit, puts are dropped and
 * every get returns null. The typed put/get pairs wrap fixed keys for the handler, page helper,
 * data manager, message helper and statistics helper, so each pair must use the same key string.
 */
package com.bravofen.app.baseFunction;

import android.os.Handler;

import com.bravofen.app.common.MessageHelper;

import java.util.HashMap;
import java.util.Map;

public class StaticFunction {
	private static final String TAG = "Global";
	private static Map<String,Object> sObjs = null;	
	public synchronized static void init(){
		if(null == sObjs){
			sObjs = new HashMap<String, Object>();
		}
	}
	
	public synchronized static void uninit(){
		if(null != sObjs){
			sObjs.clear();
			sObjs = null;
		}
	}
	
	public synchronized static void putObj(String key,Object value){
		// Null, empty or whitespace-only keys are ignored, and a null value removes the key
		// instead of storing null.
		if(null != sObjs &&
			null != key && 
			key.trim().length() != 0){
			
			if(null != value){
				sObjs.put(key, value);
			}
			else{
				sObjs.remove(key);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public synchronized static <T> T getObj(String key){
		if(null != sObjs &&
			null != key && 
			key.trim().length() != 0){
			// Unchecked cast: a stored value of another type fails with ClassCastException where
			// the caller assigns the result.
			return (T) sObjs.get(key);
		}
		
		return null;
	}		
	
	//-------------------------------------------------
	//Handler
	public synchronized static void putHandler(Handler handler){
		putObj("key_Handler",handler);
	}
	public synchronized static Handler getHandler(){
		return getObj("key_Handler");
	}
	
	//PageHelper
	public synchronized static void putPageHelper(PageHelper pageHelper){
		putObj("key_pageHelper", pageHelper);
	}
	public synchronized static PageHelper getPageHelper(){
		return getObj("key_pageHelper");
	}
	
	//DataManagerHelper
	public synchronized static void putDataManager(DataManagerHelper dataManagerHelper){
		putObj("key_DataManagerHelper",dataManagerHelper);
	}
	public synchronized static DataManagerHelper getDataManager(){
		return getObj("key_DataManagerHelper");
	}
	
	//MessageHelper
	public synchronized static void putMessageHelper(MessageHelper messageHelper){
		putObj("key_messageHelper", messageHelper);
	}
	public synchronized static MessageHelper getMessageHelper(){
		return getObj("key_messageHelper");
	}
	
	//StatisticsHelper
	public synchronized static void putStatisticsHelper(StatisticsHelper statisticsHelper){
		putObj("key_statisticsHelper",statisticsHelper);
	}
	public synchronized static StatisticsHelper getStatisticsHelper(){
		return getObj("key_statisticsHelper");
	}
}

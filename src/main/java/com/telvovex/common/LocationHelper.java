/*
 * Supplies the province list to callers through Android Handler messages. It looks first in
 * memory, then in a serialized file cache, and then asks the server through DataRequestor while a
 * loading dialog is shown. One eagerly created shared instance holds the loaded
 * ProvincesResponseData, so every lookup after the first is answered from memory. getProvinceByPid
 * reuses this loader and then filters the list by prov_id, so both methods fill and read the same
 * field.
 */
package com.telvovex.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.telvovex.data.ProvinceInfoData;
import com.telvovex.data.response.ProvincesResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

public class LocationHelper {
	/**
	 * The cache path sits inside the app's private data directory, and FileCacheHelper both reads
	 * and writes it.
	 */
	public static final String CACHE_FILE_NAME = Environment.getDataDirectory() + "/data/com.telvovex.vask.activity/" +  "VAsk_province.config";
	private static LocationHelper _instance = new LocationHelper();
	private ProvincesResponseData provincseInfoData;
	public boolean isAvailable(){
		return provincseInfoData != null;
	}
	public ProvincesResponseData getProvincesInfoData(){
		return provincseInfoData;
	}
	public static LocationHelper getInstance(){
		return _instance;
	}
	/**
	 * Every path answers with a Message whose obj is the data, except a server success carrying a
	 * null object, which only closes the dialog and sends nothing.
	 */
	public void getProviceInfoData(final Context context,final Handler handler){
		if (provincseInfoData != null) {
			Message message = new Message();
			message.obj = provincseInfoData;
			handler.sendMessage(message);
		}else{
			// try the local cache before requesting from the server
			if (FileCacheHelper.hasCache(CACHE_FILE_NAME)) {
				Object obj = FileCacheHelper.readObject(CACHE_FILE_NAME);
				// A cached object of another type is ignored and the code falls through to the
				// network request.
				if (obj != null && (obj instanceof ProvincesResponseData)) {
					provincseInfoData = (ProvincesResponseData) obj;
					Message message = new Message();
					message.obj = provincseInfoData;
					handler.sendMessage(message);
					return;
				}
			}
			final Dialog dialog = Utils.ShowDialog(context, "正在载入...");
			
			DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_PROVINCEINFO,null, new AsyncDataCallback() {
				
				public void execute(Object object) {
					if (object != null) {
						provincseInfoData = (ProvincesResponseData) object;
						Message message = new Message();
						message.obj = provincseInfoData;
						handler.sendMessage(message);
						// Only a non-null server reply is persisted, so a later call with an empty
						// field reads it from the cache file instead of the network.
						FileCacheHelper.saveObject(provincseInfoData, CACHE_FILE_NAME);
					}
					dialog.cancel();
				}
				
				public void error(String msg) {
					dialog.cancel();
					Utils.showToastInfo(context, msg);
					Message message = new Message();
					// On failure the handler still gets a reply; obj is whatever the field holds,
					// which is null unless another call filled it meanwhile, so handlers must
					// accept a null obj.
					message.obj = provincseInfoData;
					handler.sendMessage(message);
				}
			});
		}
		
	}
	
	public void getProvinceByPid(final Context context,final Handler handler,final String pid){
		if (provincseInfoData != null) {
			// A linear scan sends one message per matching prov_id, so duplicate ids yield several
			// messages and an unknown pid yields none.
			for(ProvinceInfoData eachProvinceInfoData : provincseInfoData.provinces){
				if (eachProvinceInfoData.prov_id.equals(pid)) {
					Message message = new Message();
					message.obj = eachProvinceInfoData;
					handler.sendMessage(message);
				}
			}
		}else{
			// This anonymous Handler binds to the calling thread's Looper, so this branch must run
			// on a thread that has one, such as the main thread.
			getProviceInfoData(context, new Handler(){
				public void handleMessage(android.os.Message msg) {
					// A failed load ends here silently, and the caller's handler never receives a
					// message.
					if (msg == null || msg.obj == null) {
						return;
					}
					provincseInfoData = (ProvincesResponseData) msg.obj;
					
					for(ProvinceInfoData eachProvinceInfoData : provincseInfoData.provinces){
						if (eachProvinceInfoData.prov_id.equals(pid)) {
							Message message = new Message();
							message.obj = eachProvinceInfoData;
							handler.sendMessage(message);
						}
					}
				};
			});
		}
	}
}

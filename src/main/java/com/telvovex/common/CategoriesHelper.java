/*
 * Supplies question categories to callers as a Handler message whose obj is a
 * CategoriesResponseData. The shared instance keeps the last server response in memory and answers
 * from it unless that response is empty or a refresh is forced; otherwise it asks the server. If
 * the request fails, it falls back to the copy saved on disk, then to built-in defaults.
 */
package com.telvovex.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.telvovex.data.response.CategoriesResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

public class CategoriesHelper {
	/**
	 * Used only when the request fails and no disk cache exists: two categories, both selected.
	 */
	private String default_categories_json="{\"categories\":[{\"cid\":3,\"name\":\"我爱试衣间\",\"sample_question\":\"哪一套礼服更适合去参加朋友的婚礼？\"},{\"cid\":2,\"name\":\"潮流资讯\",\"sample_question\":\"这一季流行什么颜色的口红？\"}],\"selected\":[3,2]}";
	public static final String CACHE_FILE_NAME=Environment.getDataDirectory()+"/data/com.telvovex.vask.activity/"+"QAsk_categories.config";
	private static final CategoriesHelper _categoriesHelper =new CategoriesHelper();
	private CategoriesResponseData categoriesResponseData;
	Dialog dialog=null;
	public static CategoriesHelper getInstance(){
		return _categoriesHelper;
	}
	
	public void getCategories(final Context context,final Handler handler,boolean isShowDialog,boolean... isForceUpdate){
		boolean forceUpdate=false;
		// Only the first optional flag is read; omitting it means in-memory data is used when
		// present.
		if(isForceUpdate!=null&&isForceUpdate.length>0){
			forceUpdate=isForceUpdate[0];
		}
		if(categoriesResponseData!=null&&categoriesResponseData.categories!=null&&categoriesResponseData.categories.size()>0&&!forceUpdate){
			Message message=new Message();
			message.obj=categoriesResponseData;
			if(handler!=null){
				handler.sendMessage(message);
			}
		}else{
			if(isShowDialog){
				dialog=Utils.ShowDialog(context,"载入分类...");
			}
			DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_CATEGORIES,null, new AsyncDataCallback(){

				@Override
				public void execute(final Object data) {
					if(data!=null){
						categoriesResponseData=(CategoriesResponseData) data;
						// initSelectedCategory runs only on fresh server data, not on the disk or
						// default copies.
						categoriesResponseData.initSelectedCategory();
						Message message=new Message();
						message.obj=categoriesResponseData;
						if(handler!=null){
							handler.sendMessage(message);
						}
					}
					if(dialog!=null){
						dialog.cancel();
					}
				}

				@Override
				public void error(final String msg) {
					if(dialog!=null){
						dialog.cancel();
					}
					boolean hasCache=FileCacheHelper.hasCache(CACHE_FILE_NAME);
					if(hasCache){
						categoriesResponseData=(CategoriesResponseData) FileCacheHelper.readObject(CACHE_FILE_NAME);
						Message message=new Message();
						message.obj=categoriesResponseData;
						if(handler!=null){
							handler.sendMessage(message);
						}
					}else{
						Gson gson=new Gson();
						// This local shadows the field, so the defaults are not kept in memory and
						// the next call asks the server again.
						CategoriesResponseData categoriesResponseData=gson.fromJson(default_categories_json,CategoriesResponseData.class);
						categoriesResponseData.request_error=true;
						Message message=new Message();
						message.obj=categoriesResponseData;
						if(handler!=null){
							handler.sendMessage(message);
						}
						Log.d("Test", "CategoriesResponseData");
					}
				}
				
			});
		}
	}
	
	public void saveDefaultCategories(final Context context){
		// Whatever result arrives, from memory, server, disk or defaults, is written to the disk
		// cache; no dialog is shown.
		getCategories(context, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg!=null&&msg.obj!=null){
					FileCacheHelper.saveObject(msg.obj,CACHE_FILE_NAME);
				}
			}
			
		}, false);
	}
	
	
}

/*
 * Holds the draft of a question being asked: image, text, category, target gender, friend and
 * sharing choices. clearData resets the draft after use but keeps the three sharing flags.
 * saveSynchronizationOptions stores those flags in preferences, and readSynchronizationOptions
 * loads them back.
 */
package com.telvovex.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;

public class AskHelper {
	private Bitmap quesionImage_bitmap;
	public String questionImage_url;
	public String text;
	public boolean isSync_sina;
	public boolean isSync_QQ;
	public boolean isSync_taobao;
	public Gender target_gender =Gender.UNKNOW;
	public QuestionCategoryInfoData questionCategoryInfoData;
	public boolean preIsFromGallerySelect=false;
	public String sync_with;
	public UserInfoData askFriendInfo;
	
	/**
	 * Preference keys, each used by both saving and reading, so a flag reads back under the key it
	 * was written with.
	 */
	public static String default_synchro_sina_key="default_synchro_sina_key";
	public static String default_synchro_tencent_key="default_synchro_tencent_key";
	public static String default_synchro_taobao_key="default_synchro_taobao_key";
	
	public void setQuestionImage(Bitmap bitmap){
		this.quesionImage_bitmap=bitmap;
	}
	public Bitmap getAskQuestionImage(){
		return quesionImage_bitmap;
	}
	
	public void clearData(){
		// Only a bitmap that is still live is handed to BitmapFactoryHelper for recycling. An
		// already recycled one stays referenced until the setQuestionImage(null) call below clears
		// it.
		if(quesionImage_bitmap!=null&&!quesionImage_bitmap.isRecycled()){
			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(quesionImage_bitmap);
			quesionImage_bitmap=null;
		}
		questionCategoryInfoData=null;
		sync_with=null;
		text=null;
		questionImage_url=null;
		target_gender=Gender.UNKNOW;
		setQuestionImage(null);
		askFriendInfo=null;
	}
	
	public void saveSynchronizationOptions(Context context){
		Utils.setSystemPreferencesValue(context, default_synchro_sina_key, isSync_sina);
		Utils.setSystemPreferencesValue(context, default_synchro_tencent_key, isSync_QQ);
		Utils.setSystemPreferencesValue(context, default_synchro_taobao_key, isSync_taobao);
	}
	
	public void readSynchronizationOptions(Context context){
		 this.isSync_sina=Utils.getBooleanFromSystemPreferences(context, default_synchro_sina_key);
		 this.isSync_QQ=Utils.getBooleanFromSystemPreferences(context, default_synchro_tencent_key);
		 this.isSync_taobao=Utils.getBooleanFromSystemPreferences(context, default_synchro_taobao_key);
	}
	

	public String getWarpAfterImage() {
		// Returns null when no image has been set.
		return quesionImage_bitmap==null?null:ImageUtils.warpAfterImage(quesionImage_bitmap);
	}

}

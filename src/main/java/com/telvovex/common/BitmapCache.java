/*
 * A process-wide static map that passes bitmaps and strings between screens under string keys.
 */
package com.telvovex.common;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {  
    private static HashMap<String, Object> bmpMap = new HashMap<String, Object>();  
   
    public static void putBmp(String bmpId,Bitmap bmp){  
        bmpMap.put(bmpId, bmp);  
    }  
   
    /**
     * Reads and removes, so each entry can be taken once.
     */
    public static Bitmap popBmp(String bmpId){  
        Bitmap bmp = (Bitmap) bmpMap.get(bmpId);  
        bmpMap.remove(bmpId);
        return bmp;  
    }
    
    public static Bitmap getBitmap(String bmpId){  
        Bitmap bmp = (Bitmap) bmpMap.get(bmpId);  
        return bmp;  
    }
    public static void putItemComment(String id ,String ItemComment){
		bmpMap.put(id, ItemComment);
	}
	
	public static String getItemComment(String id){
		// String.valueOf turns a missing entry into the text "null". The entry is removed, so a
		// second read also gives "null".
		String commentString= String.valueOf(bmpMap.get(id));
		bmpMap.remove(id);
		return commentString;
	}
    
   
}

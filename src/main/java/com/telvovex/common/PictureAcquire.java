/*
 * Brings pictures into the app and prepares them for use. It launches the camera or the gallery
 * picker with request codes, loads the chosen or captured file, shrinks it and turns it upright
 * from its EXIF orientation. Pickers and loaders share two fixed JPEG files in external storage,
 * so a launcher deletes its file first and the matching loader reads it later from the result
 * handling. A separate path fetches a Bitmap over HTTP on a background thread and hands it to a
 * Handler.
 */
package com.telvovex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.telvovex.http.QAskTrafficStatsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PictureAcquire {

	private static final String TAG = "PictureAcquire";

	// PictureAcquire param
	public static final int TAKE_PICTURE = 3;
	public static final int SELECT_PICTURE = 4;
	
	public static final String PORTRAIT_IN_GALLERY = "gallery.jpg";
	public static final String PORTRAIT_IN_CAMERA = "camera.jpg";
	
	// downsamples an image file and writes it as JPEG to the destination path
	public static void resizeImage(String source, String desc, int iMaxSize, boolean del) {
		Bitmap b = null;
		File temp = new File(source);
		if (temp.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			String filePath = temp.getAbsolutePath();
			
			// Decode image size
			opts.inJustDecodeBounds = true;
			BitmapFactoryHelper.getInstance().decodeFile(filePath, opts);
			
			/* Find the sample size from the larger side. */
			int iMax = Math.max(opts.outHeight, opts.outWidth);
			int iScale = 0;
			// Integer division gives the sample factor: a 3000x2000 image with iMaxSize 800 gets
			// 3000 / 800 = 3 and decodes at about 1000x666, while images smaller than iMaxSize get
			// 0.
			iScale = iMax / iMaxSize;
			
			// Catching Throwable also covers OutOfMemoryError, and any decode failure leaves b
			// null so nothing is written.
			try {
				opts.inSampleSize = iScale; // 若此處設為1表示不手動downsampling
				opts.inJustDecodeBounds = false;
				b = BitmapFactoryHelper.getInstance().decodeFile(filePath, opts);
			} catch (Throwable e) {
			}
			if (b != null) {
				// we got the original file, so delete it
				if (del) {
					temp.delete();
				}
				FileOutputStream out = null;
				
				try {
					out = new FileOutputStream(desc);
					// Quality 100 keeps JPEG loss minimal, because the size reduction comes from
					// the sampling above.
					b.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					if (b != null) {
						// free the bitmap memory
						b.recycle();
					}
				} catch (Exception e) {
					if(out != null) {
						try {
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					e.printStackTrace();
				}
			}
		}
	}

	//zooms a Bitmap to a specified new size based on that max height/width
	public static Bitmap resizeImage(Bitmap originalBmp, int iMaxSize) {
		Bitmap b = null;
		int nNewWidth = 0;
		int nNewHeight = 0;
		boolean bResize = true;
		// The side farther from iMaxSize is set to it: for 1600x1200 and 800, |1200-800| = 400 is
		// less than |1600-800| = 800, so width becomes 800 and height (int)(800 * 0.75) = 600, a
		// 0.5 scale on both axes.
		boolean bScaleHeight = Math.abs(originalBmp.getHeight() - iMaxSize) >= Math
				.abs(originalBmp.getWidth() - iMaxSize);
		double dScale = 0;
		if (bScaleHeight) {
			dScale = (double) originalBmp.getWidth()
					/ originalBmp.getHeight();
			nNewWidth = (int) (iMaxSize * dScale);
			nNewHeight = iMaxSize;
		} else {
			dScale = (double) originalBmp.getHeight()
					/ originalBmp.getWidth();
			nNewHeight = (int) (iMaxSize * dScale);
			nNewWidth = iMaxSize;
		}
		float scaleWidth;
		float scaleHeight;
		try {
			scaleWidth = ((float) nNewWidth) / originalBmp.getWidth();
			scaleHeight = ((float) nNewHeight) / originalBmp.getHeight();
			// A 400x300 bitmap with 800 would scale up to 1066x800, and since those factors exceed
			// 1 no new bitmap is made.
			bResize = (scaleWidth < 1) && (scaleHeight < 1);
			if (bResize) {
				Matrix matrix = new Matrix();
				// resize the Bitmap
				matrix.postScale(scaleWidth, scaleHeight);
				Log.d("Test", "changed image scale");
				// recreate the new Bitmap
				b = Bitmap.createBitmap(originalBmp, 0, 0, originalBmp
						.getWidth(), originalBmp.getHeight(), matrix, false);
			} else {
				b = originalBmp;
			}
		} catch (Exception e) {
			Log.d("Test", e.toString());
		}
		return b;
	}
	
	/** Uploading from the Local Photo gallery or Camera */
	public static final int CAMERA = 1;
	public static final int GALLERY = 2;
	public static String IMAGE_PATH = null;
	public static final int SHOW_PICTURE = 5;
	public static final int SAVE_PICTURE = 6;

	/** 从本地图库获得 */
	public static void getImageFromLocal(Activity context) {
		// Removing a leftover gallery.jpg keeps a later read from picking up the previous image.
		File temp = new File(Environment.getExternalStorageDirectory(),PORTRAIT_IN_GALLERY);
		if (temp.exists()) {
			temp.delete();
		}

		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PORTRAIT_IN_GALLERY)));
			intent.putExtra("outputFormat", "JPEG");
			//return Data with callback intent
			context.startActivityForResult(intent, SELECT_PICTURE);
		} catch (android.content.ActivityNotFoundException e) {
			// When no app handles the picker intent, only a toast is shown and no result arrives.
			Utils.showToastInfo(context, "您的设备不支持相册功能");
		}

	}

	/**
	 * Runs on a new thread and always sends exactly one Message, whose obj is the Bitmap or null
	 * when the download or decode fails, so the Handler must check it.
	 */
	public static void getImageFromNet(final String url,final Handler handler){
    	Runnable readImageThread = new Runnable(){
    		@Override
    		public void run() {
				try {
					Bitmap bitmap = readBitMapFromNet(url);
					Message message = new Message();
					message.obj = bitmap;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.obj = null;
					handler.sendMessage(message);
				}
			}
    	};
    	
    	new Thread(readImageThread).start();
    }
	
	/**
	 * Downloads and decodes on the calling thread, which therefore must not be the main thread;
	 * I/O failures are rethrown as RuntimeException.
	 */
	public static Bitmap readBitMapFromNet(String url) throws Exception{
		URL myFileUrl=null;   
        try {   
            myFileUrl = new URL(url);   
        } catch (MalformedURLException e) {   
            e.printStackTrace();   
        }   
        try {   
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();   
            conn.setDoInput(true);   
            conn.connect();  
            // The content length reported by the server is added to traffic statistics before the
            // body is read.
            QAskTrafficStatsUtils.getInstance().addDownloadBytesByCurrentNetWorkType(conn.getContentLength());
            InputStream is = conn.getInputStream();   
            Bitmap bitmap = BitmapFactoryHelper.getInstance().decodeStream(is);   
            is.close();   
            return bitmap;   
    
        } catch (IOException e) {   
            throw  new RuntimeException(e);
        }   
	}

	/** 拍照获得 */
	public static void getImageFromCamera(Activity context) {
		// Same stale-file cleanup as the gallery picker; the camera app writes the new photo to
		// camera.jpg through EXTRA_OUTPUT.
		File temp = new File(Environment.getExternalStorageDirectory(),PORTRAIT_IN_CAMERA);
		if (temp.exists()) {
			temp.delete();
		}

		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PORTRAIT_IN_CAMERA)));
			intent.putExtra("outputFormat", "JPEG");
			context.startActivityForResult(intent, TAKE_PICTURE);
		} catch (android.content.ActivityNotFoundException e) {
			Utils.showToastInfo(context, "您的设备不支持相机功能");
		}
	}
	
	/**
	 * Maps the EXIF orientation tag to a clockwise rotation of 0, 90, 180 or 270, and an
	 * unreadable file, a missing tag or any other value such as a mirrored orientation yields 0.
	 */
	public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e(TAG, "cannot read exif", ex);
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;


                }

            }
        }

        return degree;
    }
	
	/**
	 * Rotates about the centre and returns the input unchanged when degrees is 0, the bitmap is
	 * null or memory runs out, so callers compare references to tell whether a new bitmap was
	 * made.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2,
                    (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(b,0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            	Log.e(TAG, "Out of memory!");
            }
        }
        
        return b;
    }
	
    /**
     * Resolves a content URI string to a file path through the MediaStore DATA column of the first
     * row, and returns null when the query yields no cursor; managedQuery ties the cursor to the
     * Activity's lifecycle.
     */
    public static String getSelectorGalleryFilePath(Activity context, String imagePath){

		Uri uri = Uri.parse(imagePath);

		 //query
		 String path = null;
		 String[] proj = {MediaStore.Images.Media.DATA};
		 
		 Cursor cursor =  context.managedQuery(uri, proj, null, null, null);
		 
		 if (cursor != null)
		 {
			  int column_index  = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			  
			  cursor.moveToFirst();
			  
			  path = cursor.getString(column_index);
		 }

		return path;
    }
    
    
    /**
     * context must be an Activity when imagePath is not a file URI, because of the cast below.
     */
    public static  Bitmap loadLocalBitmap(Context context, boolean bNeedCompress, String imagePath){
    	
    	String str = null;
    	// Only a "file:" prefix at position 0 is treated as a direct file URI, and anything else
    	// is looked up as a content URI.
    	if(imagePath.indexOf("file:") == 0) {
    		Uri uri= Uri.parse(imagePath);
    		
    		str = uri.getPath();
    	}else {
    		str = getSelectorGalleryFilePath((Activity)context, imagePath);
    	}
    	
        // Orientation is read from the source before any resize, because the resized copy is
        // re-encoded from a Bitmap and carries no EXIF tag.
        final int degree = getExifOrientation(str);
        File galleryFile = null;
    	if(bNeedCompress){
        	// 直接从本地文件获取会先经过一次图片压缩
        	File temp = new File(Environment.getExternalStorageDirectory(),PORTRAIT_IN_GALLERY);
        	
        	// The source file is kept (del is false), and the shrunken copy lands in gallery.jpg,
        	// replacing any earlier one.
        	PictureAcquire.resizeImage(str, temp.getAbsolutePath(), Constant.TARGET_IMAGE_SIZE, false);	// 对image宽和高进行裁剪
    		galleryFile = new File(Environment.getExternalStorageDirectory(),PORTRAIT_IN_GALLERY);
    	}else{
    		galleryFile = new File(str);
    	}
    	
    	Bitmap bmp = Utils.readBmpFromFile(galleryFile);

    	Bitmap tempBmp = null;
    	if (bmp != null) {
    		if (degree != 0) {
    			tempBmp = PictureAcquire.rotate(bmp, degree);

    			// The unrotated bitmap is released through BitmapFactoryHelper only when rotate
    			// returned a new bitmap; with no rotation the same object is returned.
    			if (tempBmp != bmp && !bmp.isRecycled()) {
    				BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(bmp);
    			}
    		} else {
    			tempBmp = bmp;
    		}
    	}
      
    	return tempBmp;
	
    }
    
    /**
     * Reads the photo left by getImageFromCamera, so it belongs in the TAKE_PICTURE result
     * handling.
     */
    public static Bitmap loadCameraFile(Context context,boolean bNeedCompress){
    	
	    
        File cameraFile = new File(Environment.getExternalStorageDirectory(),PORTRAIT_IN_CAMERA);
        String cameraFilePath = cameraFile.getAbsolutePath();
        Log.d("Test", "file="+cameraFilePath);
        final int degree = getExifOrientation(cameraFilePath);
        
        if(bNeedCompress){
	        	// 直接经过处理完成图片的压缩
        	resizeImage(cameraFilePath, cameraFilePath, Constant.TARGET_IMAGE_SIZE, true);	// 删除了camera文件
        }
        // The File is built again after resizing because the original file was deleted and
        // rewritten at the same path.
        final File cameraImageFile = new File(Environment.getExternalStorageDirectory(),PORTRAIT_IN_CAMERA);
      
        // Decoded with Constant.ORIGINAL_SAMPLE_SIZE, unlike the gallery path, which uses the
        // default read.
        final Bitmap bmp = Utils.readBmpFromFile(cameraImageFile, Constant.ORIGINAL_SAMPLE_SIZE);

        Bitmap tempBmp = null;
        if (bmp != null) {
        	if (degree != 0) {
        		tempBmp = PictureAcquire.rotate(bmp, degree);

        		if (tempBmp != bmp && !bmp.isRecycled()) {
        			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(bmp);
        		}
        	} else {
        		tempBmp = bmp;
        	}
        }
      
        return tempBmp;
    }
}

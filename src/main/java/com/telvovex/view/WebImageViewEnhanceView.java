/*
 * Extends the droid-fu web image view so a load can be repeated later with the same URL and delay,
 * and so an empty URL shows a gender or mobile placeholder icon instead of an image.
 * loadPortraitImage sets the placeholder type, loadImage starts the load and remembers the delay,
 * and reload reuses both once the bitmap has been released.
 */
package com.telvovex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.telvovex.vask.activity.R;

public class WebImageViewEnhanceView extends WebImageView {
    
    public enum IMAGE_TYPE {
        FEMALE,
        MALE,
        MOBILE,
        NONE,
    }
    
    private IMAGE_TYPE imageType = IMAGE_TYPE.NONE;
    private long delay = 0;

    public WebImageViewEnhanceView(Context context) {
        super(context, null, false);
        
        // This static setting limits downloads to a single attempt for every ImageLoader use, not
        // just this view.
        ImageLoader.setMaxDownloadAttempts(1);
    }

    public WebImageViewEnhanceView(Context context, AttributeSet attributes) {
        super(context, attributes);
        
        ImageLoader.setMaxDownloadAttempts(1);
    }
    
    public void setBitmap(Bitmap bmp) {
        setLocalImageDrawable(bmp);
    }
    
    public void reload() {
        if (getBitmap() == null) {
            loadImage(getImageUrl(), delay);
        }
    }
    
    /**
     * Only the first delay value is used; with none the delay is 0, and the value is kept for
     * reload.
     */
    public void loadImage(String url, long ...delay) {
        setImageUrl(url);
        if (delay != null && delay.length > 0) {
            super.loadImage(delay[0]);
            this.delay = delay[0];
        } else {
            this.delay = 0;
            super.loadImage(0L);
        }
        
        // With an empty URL the image is reset and a placeholder chosen by imageType is set; NONE
        // sets no placeholder.
        if (TextUtils.isEmpty(url)) {
            resetImageView();
            if (imageType == IMAGE_TYPE.FEMALE) {
                setNoImageDrawable(R.drawable.icon_small_female_2x);
            } else if (imageType == IMAGE_TYPE.MALE) {
                setNoImageDrawable(R.drawable.icon_small_male_2x);
            } else if (imageType == IMAGE_TYPE.MOBILE) {
                setNoImageDrawable(R.drawable.icon_txtest_1_2x);
            }
        } 
    }
    
    public void loadPortraitImage(int gender, String url, long ...delay) {
        // Genders other than 0, 1 or 2 keep the previous imageType.
        if (gender == 0) {
            imageType = IMAGE_TYPE.FEMALE;
        } else if (gender == 1) {
            imageType = IMAGE_TYPE.MALE;
        } else if (gender == 2) {
            imageType = IMAGE_TYPE.MOBILE;
        } 
        loadImage(url, delay);
    }
    
}

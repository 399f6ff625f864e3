// Stand-in for the droid-fu library's PureImageLoaderHandler: an ImageLoader handler bound to no view.
package com.github.droidfu.imageloader;

public class PureImageLoaderHandler extends ImageLoaderHandler {

	public PureImageLoaderHandler(String imageUrl) {
		super(null, imageUrl);
	}
}

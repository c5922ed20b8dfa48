package com.lansavo.keepfit.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 显示网络图片: 先放默认图, 再交给 ImageFetcher 加载
 */
public class ImageManager2 {

	private ImageFetcher mImageFetcher;

	private ImageManager2(Context context) {
		mImageFetcher = new ImageFetcher(context, 80);
	}

	public static ImageManager2 from(Context context) {
		return new ImageManager2(context);
	}

	public void displayImage(ImageView imageView, String url, int defaultRes, int width, int height) {
		imageView.setImageResource(defaultRes);
		mImageFetcher.loadImage(url, imageView, height, width);
	}
}

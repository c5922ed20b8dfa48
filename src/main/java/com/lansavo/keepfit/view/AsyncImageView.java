package com.lansavo.keepfit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lansavo.keepfit.util.ImageFetcher;

/**
 * 可以从网络地址加载图片的 ImageView, 加载交给 ImageFetcher
 */
public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void asyncLoadBitmapFromUrl(Context context, String url, int width, int height) {
		new ImageFetcher(context, width).loadImage(url, this, height, width);
	}
}

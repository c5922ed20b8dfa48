package com.lansavo.keepfit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 后台下载到 CommonUtil.ALBUM_PATH/Cache1/ (已经有缓存文件就直接用), 按要的大小缩放解码,
 * 再在主线程设到 ImageView 上. 地址为空或者下载失败时 ImageView 保持原来的占位图.
 */
public class ImageFetcher {

	private static final int TIMEOUT = 10 * 1000;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	// 每个 ImageView 最后一次要加载的地址, 列表复用的 View 只显示最后要的那张
	private static final Map<ImageView, String> sRequests = new WeakHashMap<ImageView, String>();

	private int mImageSize;
	private boolean mExitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(final String url, final ImageView imageView, int height, int width) {
		synchronized (sRequests) {
			sRequests.put(imageView, url);
		}
		if (StringUtils.isEmpty(url)) {
			return;
		}
		final int reqHeight = height > 0 ? height : mImageSize;
		final int reqWidth = width > 0 ? width : mImageSize;
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final File file = getCacheFile(url);
				if (mExitTasksEarly || (!file.exists() && !download(url, file))) {
					return;
				}
				// 解码和设图都在主线程
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						String last;
						synchronized (sRequests) {
							last = sRequests.get(imageView);
						}
						if (mExitTasksEarly || !url.equals(last)) {
							return;
						}
						Bitmap bitmap = decode(file, reqWidth, reqHeight);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	// 缓存文件名和 NearFoodInfoDialog 打开的一致
	private static File getCacheFile(String url) {
		return new File(CommonUtil.ALBUM_PATH + "/Cache1/" + url.replace(":", ".").replace("/", "1"));
	}

	private static Bitmap decode(File file, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			// 不是图片, 删掉下次重新下载
			file.delete();
		}
		return bitmap;
	}

	// 先下到临时文件, 下完再改名, 半截的文件不会被当成缓存
	private boolean download(String url, File file) {
		File dir = file.getParentFile();
		dir.mkdirs();
		File temp = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			temp = File.createTempFile("img", ".tmp", dir);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			return file.exists() || temp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			if (temp != null && temp.exists()) {
				temp.delete();
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 取不超过要求大小的 2 的幂作为缩小倍数
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}

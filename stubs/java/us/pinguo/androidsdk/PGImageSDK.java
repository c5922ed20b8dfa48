// Stand-in for the PinGuo (Camera360) image SDK, which no registry serves: a renderer, not rebuilt.
// Actions run on one background thread; the made image is the input's pixels (no effect is drawn).
package us.pinguo.androidsdk;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PGImageSDK {

	/** Work handed to renderAction(); it runs off the main thread. */
	public interface PGSDKRenderAction {
		void renderAction();
	}

	public enum EM_MAKE_TYPE {
		RENDER_NORMAL
	}

	/** A made image: one ARGB int per pixel. */
	public static class PGColorBuffer {
		private int[] colors;
		private int width;
		private int height;

		PGColorBuffer(int[] colors, int width, int height) {
			this.colors = colors;
			this.width = width;
			this.height = height;
		}

		public int getImageWidth() {
			return width;
		}

		public int getImageHeight() {
			return height;
		}

		public int[] getColorBuffer() {
			return colors;
		}
	}

	private static PGImageSDK current;
	private static final ExecutorService renderThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PGImageSDK-render");
			t.setDaemon(true);
			return t;
		}
	});

	private EM_MAKE_TYPE renderType = EM_MAKE_TYPE.RENDER_NORMAL;
	private int[] image;
	private int width;
	private int height;
	private String effect;
	private PGColorBuffer made;

	private PGImageSDK() {
	}

	/** The key is not checked. */
	public static synchronized void createInstance(Context context, String key, PGGLSurfaceView view) {
		current = new PGImageSDK();
	}

	public static synchronized void destoryInstance() {
		current = null;
	}

	public static synchronized PGImageSDK getCurrentInstance() {
		return current;
	}

	/** Queues the action on the render thread; the flag changes nothing here. */
	public void renderAction(final PGSDKRenderAction action, boolean flag) {
		renderThread.execute(new Runnable() {
			@Override
			public void run() {
				action.renderAction();
			}
		});
	}

	public void ra_setRenderType(EM_MAKE_TYPE type) {
		renderType = type;
	}

	/** Keeps a copy of the pixels; false when argb does not hold w*h pixels. */
	public boolean ra_setImageFromARGB(int index, int[] argb, int w, int h) {
		if (argb == null || w <= 0 || h <= 0 || argb.length < w * h) {
			return false;
		}
		image = new int[w * h];
		System.arraycopy(argb, 0, image, 0, w * h);
		width = w;
		height = h;
		made = null;
		return true;
	}

	/** Accepts the "Effect=..." names of the filter grid. */
	public boolean ra_setEffect(String name) {
		if (name == null || !name.startsWith("Effect=")) {
			return false;
		}
		effect = name;
		return true;
	}

	/** Makes the image: a copy of the input's pixels. False when no image is set. */
	public boolean ra_make() {
		if (image == null) {
			return false;
		}
		made = new PGColorBuffer(image.clone(), width, height);
		return true;
	}

	public PGColorBuffer ra_getMakedImage2Buffer() {
		return made;
	}
}

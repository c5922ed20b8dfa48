// Stand-in for the PinGuo (Camera360) image SDK, which no registry serves: the surface the SDK
// renders on, here a plain view that the effect layout holds.
package us.pinguo.androidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PGGLSurfaceView extends View {

	public PGGLSurfaceView(Context context) {
		super(context);
	}

	public PGGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

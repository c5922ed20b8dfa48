// Stand-in for the Baidu map SDK, which no registry serves: a plain view that keeps the centre and
// the marker it is given and draws a plain background with a dot for the marker.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private double[] center;
	private double[] marker;
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		dotPaint.setColor(Color.RED);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(Color.RED);
	}

	public void setCenter(double lat, double lng) {
		center = new double[] { lat, lng };
		invalidate();
	}

	/** {lat, lng}, or null before setCenter. */
	public double[] getCenter() {
		return center;
	}

	public void setMarker(double lat, double lng) {
		marker = new double[] { lat, lng };
		invalidate();
	}

	/** {lat, lng}, or null before setMarker. */
	public double[] getMarker() {
		return marker;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE6, 0xDF));
		if (marker != null) {
			float radius = 8 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, dotPaint);
		}
	}
}

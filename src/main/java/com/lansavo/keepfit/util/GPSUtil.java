/*
 * Loads a table of paired offsets from an app asset into two static arrays and uses them to shift
 * a coordinate pair in either direction. init fills X and Y. s2c and c2s each find the grid cell
 * around the point, interpolate the offsets at its four corners bilinearly, and refine the point
 * over ten passes. The result is two strings, or null as soon as any pass lands outside the
 * covered range.
 */
package com.lansavo.keepfit.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class GPSUtil {

	class PointDouble {
		double x;
		double y;

		PointDouble(double x0, double y0) {
			x = x0;
			y = y0;
		}

		public String toString() {
			return "x=" + x + ", y=" + y;
		}
	};

	/**
	 * Shared by every instance and zero-filled until init succeeds.
	 */
	static double X[] = new double[66 * 45 * 100];
	static double Y[] = new double[66 * 45 * 100];

	public GPSUtil(Context mContext) {
		super();

		try {
			this.init(mContext.getAssets().open("axisoffset.dat"));
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception  e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads ints until the stream reports nothing available and scales each by 1/100000. Even
	 * reads fill X and odd reads fill Y, so reads 0, 1 and 2 go to X[0], Y[0] and X[1].
	 */
	public static void init(InputStream is) throws Exception {
		int i = 0;
		ObjectInputStream ois = new ObjectInputStream(is);

		try {
			// values alternate between X and Y offsets
			while (ois.available() > 0) {
				if ((i & 1) == 1) {
					Y[(i - 1) >> 1] = ois.readInt() / 100000.0;
				} else {
					X[i >> 1] = ois.readInt() / 100000.0;
				}
				i++;
			}
		} finally {
			if (ois != null) {
				ois.close();
			}
		}
	}

	public String[] s2c(double x, double y) {
		int cnt = 10;
		double x0 = x;
		double y0 = y;
		while (cnt-- > 0) {
			if (x < 71.9989 || x > 137.8998 || y < 9.9997 || y > 54.8996)
				return null;
			// These give cell indices on a 0.1 grid and the fraction inside the cell. For
			// x=116.35, y=39.95: ix=443, iy=299, dx and dy are about 0.5, the base index is
			// 197783, and the corners +1, +660 and +661 each weigh about 0.25.
			int ix = (int) (10 * (x - 72));
			int iy = (int) (10 * (y - 10));
			double dx = (x - 72 - 0.1 * ix) * 10;
			double dy = (y - 10 - 0.1 * iy) * 10;
			// dx and dy are fixed for the pass, so the y update uses the same cell as x even
			// though x has already moved.
			double xx = x0
					+ (1 - dx) * (1 - dy) * X[iy * 660 + ix] + (1 - dy)
					* dx * X[iy * 660 + ix + 1] + dx * dy
					* X[iy * 660 + ix + 661] + (1 - dx) * dy
					* X[iy * 660 + ix + 660] - x;
			x = (x + xx) / 2;
			// y
			double yy = y0
					+ (1 - dx) * (1 - dy) * Y[iy * 660 + ix] + (1 - dy)
					* dx * Y[iy * 660 + ix + 1] + dx * dy
					* Y[iy * 660 + ix + 661] + (1 - dx) * dy
					* Y[iy * 660 + ix + 660] - y;
			y = (y + yy) / 2;
		}

		String[] results = new String[2];
		results[0] = x + "";
		results[1] = y + "";
		return results;
	}

	public String[] c2s(double x, double y) {
		int cnt = 10;
		double x0 = x;
		double y0 = y;

		while (cnt-- > 0) {
			if (x < 71.9989 || x > 137.8998 || y < 9.9997 || y > 54.8996)
				return null;
			int ix = (int) (10 * (x - 72));
			int iy = (int) (10 * (y - 10));
			double dx = (x - 72 - 0.1 * ix) * 10;
			double dy = (y - 10 - 0.1 * iy) * 10;

			// Subtracts the interpolated offsets where s2c adds them. The range check, cell lookup
			// and ten passes are the same.
			double xx = x0
					- (1 - dx) * (1 - dy) * X[iy * 660 + ix] - (1 - dy)
					* dx * X[iy * 660 + ix + 1] - dx * dy
					* X[iy * 660 + ix + 661] - (1 - dx) * dy
					* X[iy * 660 + ix + 660] + x;
			x = (x + xx) / 2;
			// y
			double yy = y0
					- (1 - dx) * (1 - dy) * Y[iy * 660 + ix] - (1 - dy)
					* dx * Y[iy * 660 + ix + 1] - dx * dy
					* Y[iy * 660 + ix + 661] - (1 - dx) * dy
					* Y[iy * 660 + ix + 660] + y;
			y = (y + yy) / 2;
		}

		String[] results = new String[2];
		results[0] = x + "";
		results[1] = y + "";
		return results;
	}
}

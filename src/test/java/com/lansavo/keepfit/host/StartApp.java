package com.lansavo.keepfit.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lansavo.keepfit.activity.MainTabActivity;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.nearfood.NearFoodActivity;
import com.lansavo.keepfit.adapter.NearFoodAdapter;
import com.lansavo.keepfit.vo.FoodOne;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the server stand-in on a free
 * loopback port, a location fix (-Dlat, -Dlng), then the launcher activity with its first tab.
 * Prints the first page of nearby food and saves a screenshot (-Dshot, default target/start-screen.png).
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer server = Host.startServer();
		try {
			// These defaults are used when -Dlat and -Dlng are not given.
			Host.giveFix(Double.parseDouble(System.getProperty("lat", "31.2304")),
					Double.parseDouble(System.getProperty("lng", "121.4737")));
			ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
			MainTabActivity main = controller.get();
			NearFoodActivity near = (NearFoodActivity) Host.embedCurrentTab(main);
			final View tips = near.findViewById(R.id.tips);
			final View progress = near.findViewById(R.id.progresslayout);
			// Ends once the list has loaded (progress gone) or the no-result tips show. The limit
			// is 30 seconds.
			Host.waitFor(() -> progress.getVisibility() == View.GONE || tips.getVisibility() == View.VISIBLE, 30);
			// Gives the window focus, as a device does for the launched screen.
			controller.windowFocusChanged(true);
			NearFoodAdapter adapter = ReflectionHelpers.getField(near, "mAdapter");
			System.out.println("附近美食 (" + adapter.mInfos.size() + "):");
			for (FoodOne food : adapter.mInfos) {
				System.out.println("  " + food.getName() + " — " + food.getShopName());
			}
			if (tips.getVisibility() == View.VISIBLE) {
				System.out.println("  (no food nearby: the tips show)");
			}
			// the pictures come in the background; give them two seconds
			final long shown = System.currentTimeMillis() + 2000;
			// waitFor keeps running the looper, so pictures posted in these two seconds are drawn.
			// The 10 seconds only bounds the wait.
			Host.waitFor(() -> System.currentTimeMillis() > shown, 10);
			View root = main.getWindow().getDecorView();
			// The size comes from the qualifiers: 360×640 dp at xhdpi (2 px per dp) is 720×1280
			// px.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File file = new File(System.getProperty("shot", "target/start-screen.png"));
			// getAbsoluteFile gives a bare file name a parent to create.
			file.getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			// Stopped even if a step above throws.
			server.stop();
		}
	}
}

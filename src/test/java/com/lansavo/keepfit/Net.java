package com.lansavo.keepfit;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.NetTask;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

/** Sends one request through NetTask as the screens do and hands back the message its handler gets. */
public final class Net {

	/** index, access_token and the given keys and values. */
	public static HashMap<String, String> params(String index, String... keysAndValues) {
		// The keys index and access_token are set first, so a pair passed with the same key
		// replaces them.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("index", index);
		params.put("access_token", CommonUtil.ACCESS_TOKEN);
		// Reads the varargs in key-value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/** Runs the task (an upload when "image" is given) and waits for the first message. */
	public static Message call(HashMap<String, String> params) throws Exception {
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only the first message counts. A copy is kept because the looper recycles the
				// message once handleMessage returns.
				if (got[0] == null) {
					got[0] = Message.obtain(msg);
				}
			}
		};
		NetTask task = new NetTask(RuntimeEnvironment.getApplication(), handler);
		if (params.containsKey("image")) {
			task.uploadImg(params);
		} else {
			task.go(params);
		}
		Host.waitFor(() -> got[0] != null, 20);
		return got[0];
	}

	/** The bean of a reply that must succeed. */
	@SuppressWarnings("unchecked")
	public static <T> T bean(HashMap<String, String> params) throws Exception {
		Message msg = call(params);
		// A failed reply stops the test here rather than at a wrong cast of obj.
		assertEquals(NetTask.WHAT_SUCCESS, msg.what);
		return (T) msg.obj;
	}
}

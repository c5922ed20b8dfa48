// Stand-in for the QQ / Sina Weibo sign-in SDKs, which no registry serves: answers with the account
// the run sets in system properties signin.<platform>.id/.nickname/.avatar; a cancel when no id is set.
package social.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PlatformLogin {
	public static final String QQ = "qq";
	public static final String SINA = "sina";

	public interface Listener {
		void onComplete(String platform, String pid, String nickname, String avatarUrl);

		void onCancel(String platform);
	}

	/** Answers on the main looper (posted). Nickname and avatar are "" when their property is unset. */
	public static void authorize(Context context, final String platform, final Listener listener) {
		final String id = System.getProperty("signin." + platform + ".id");
		final String nickname = System.getProperty("signin." + platform + ".nickname", "");
		final String avatar = System.getProperty("signin." + platform + ".avatar", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id == null || id.length() == 0) {
					listener.onCancel(platform);
				} else {
					listener.onComplete(platform, id, nickname, avatar);
				}
			}
		});
	}
}

/*
 * Drives MainTabActivity's user tab under Robolectric against an AppServer started for each test.
 * The tests cover the guest's uploads and favourites pages and their delete, the settings screen's
 * score, feedback, more-apps and about entries, and QQ sign-in, account edit and logout. Each test
 * opens the tab with openUserTab, which keeps the tab activity's controller in main. It moves
 * between screens with follow, which checks the intent the app started and builds that screen from
 * it. Net calls set up or check server state without the UI, and Host.waitFor runs the main looper
 * until replies land.
 */
package com.lansavo.keepfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavo.keepfit.activity.MainTabActivity;
import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.activity.usercenter.MyCollectActivity;
import com.lansavo.keepfit.activity.usercenter.MyUploadActivity;
import com.lansavo.keepfit.activity.usercenter.UserAboutActivity;
import com.lansavo.keepfit.activity.usercenter.UserAccountActivity;
import com.lansavo.keepfit.activity.usercenter.UserFeedBackActivity;
import com.lansavo.keepfit.activity.usercenter.UserLoginActivity;
import com.lansavo.keepfit.activity.usercenter.UserMainActivity;
import com.lansavo.keepfit.activity.usercenter.UserMoreAppActivity;
import com.lansavo.keepfit.activity.usercenter.UserSettingActivity;
import com.lansavo.keepfit.dao.SharedPreferenceUtill;
import com.lansavo.keepfit.host.Host;
import com.lansavo.keepfit.host.HostRunner;
import com.lansavo.keepfit.util.ShowToast;
import com.lansavo.keepfit.view.MyViewFlipper;
import com.lansavo.keepfit.vo.LoginList;
import com.lansavo.keepfit.vo.UserMyUploadBean;
import com.lansavo.keepfit.vo.UserMyUploadList;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

/** The user tab, its settings, sign-in and the account screen, against the server stand-in. */
@RunWith(HostRunner.class)
public class UserCenterTest {
	private AppServer server;
	private Application app;
	/**
	 * Set by openUserTab; signInEditAccountAndLogout pauses and resumes it, and the pause and
	 * resume reach the embedded tab activities through ShadowLocalActivityManager.
	 */
	private ActivityController<MainTabActivity> main;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		app = RuntimeEnvironment.getApplication();
		// Statics such as MyUploadActivity.needReload and SharedPreferenceUtill.UserId survive
		// between tests in the sandbox, so they are reset before each test builds any screen.
		Host.resetApp();
		ShowToast.dimissProgress();
	}

	@After
	public void tearDown() throws Exception {
		// The signin.qq properties are JVM-wide, and only signInEditAccountAndLogout sets them;
		// clearing them here means a later test's QQ sign-in sees none of them.
		System.clearProperty("signin.qq.id");
		System.clearProperty("signin.qq.nickname");
		System.clearProperty("signin.qq.avatar");
		Host.stopServer(server);
	}

	@Test
	public void guestUploadsAndFavouritesAndTheirDelete() throws Exception {
		String guest = SharedPreferenceUtill.getTempId(app);
		// Gives the guest one server-side entry, which the favourites page shows below as its
		// single row.
		Net.call(Net.params("13", "temp_user", guest, "food_id", "1", "image_id", "1"));
		UserMainActivity user = openUserTab();
		MyUploadActivity uploads = (MyUploadActivity) user.getLocalActivityManager().getActivity("MyUploadActivity");
		View uploadTips = uploads.findViewById(R.id.lin_tips);
		// With no uploads yet the page shows its tips, which also tells the test that the first
		// load has finished.
		Host.waitFor(() -> uploadTips.getVisibility() == View.VISIBLE, 20);

		user.findViewById(R.id.mycollect_tab).performClick();
		// The flipper's pages follow the tabs: index 1 is the favourites page and index 0 the
		// uploads page.
		assertEquals(1, ((MyViewFlipper) user.findViewById(R.id.main_content)).getCurrentIndex());
		MyCollectActivity collects = (MyCollectActivity) user.getLocalActivityManager().getActivity("MyCollectActivity");
		ListView collectList = (ListView) collects.findViewById(R.id.listview);
		Host.waitFor(() -> collectList.getChildCount() == 1, 20);
		assertEquals(View.GONE, collects.findViewById(R.id.lin_collect_tips).getVisibility());
		assertEquals("小笼包", text(collectList.getChildAt(0), R.id.name));
		deleteFirstRow(collectList);
		// Asks the server directly, so the test also shows that the removed row was deleted there
		// and not only from the list.
		assertEquals(0, guestList(guest, "2").size());

		String picture = new File("stubs/server/images/shucai.png").getAbsolutePath();
		// Uploads a picture for the guest outside the app's screens, so the uploads page has
		// something new to load.
		Net.call(Net.params("9", "temp_user", guest, "shop_id", "3", "food_id", "7", "image", picture));
		// Raised before the tab click, as resetApp does, so that the upload made behind the app's
		// back appears once the tab is shown.
		MyUploadActivity.needReload = true;
		user.findViewById(R.id.myupload_tab).performClick();
		assertEquals(0, ((MyViewFlipper) user.findViewById(R.id.main_content)).getCurrentIndex());
		ListView uploadList = (ListView) uploads.findViewById(R.id.listview);
		Host.waitFor(() -> uploadList.getChildCount() == 1, 20);
		assertEquals(View.GONE, uploadTips.getVisibility());
		assertEquals("蔬菜沙拉", text(uploadList.getChildAt(0), R.id.name));
		deleteFirstRow(uploadList);
		assertEquals(0, guestList(guest, "1").size());
	}

	@Test
	public void settingsScoreFeedbackMoreAppsAbout() throws Exception {
		UserSettingActivity settings = follow(openUserTab().findViewById(R.id.btn), UserSettingActivity.class);
		settings.findViewById(R.id.user_setting_score).performClick();
		// Robolectric records the started intent instead of opening a market app, so the test
		// reads it back here.
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
		// nothing resolves, and the second click therefore reaches the app's no-market toast.
		shadowOf(app).checkActivities(true);
		settings.findViewById(R.id.user_setting_score).performClick();
		assertEquals("您还没有安装应用市场", ShadowToast.getTextOfLatestToast());
		// Turned off again so that the later follow calls, whose screens need no resolving, are
		// not affected.
		shadowOf(app).checkActivities(false);

		UserFeedBackActivity feedback = follow(settings.findViewById(R.id.user_setting_feedback), UserFeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.edit_content)).setText("  ");
		// Content of only spaces counts as empty: a toast asks for content, and no dialog is shown
		// because nothing is sent.
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) feedback.findViewById(R.id.edit_content)).setText("多些轻食");
		((EditText) feedback.findViewById(R.id.edit_contact)).setText("qq 123");
		feedback.findViewById(R.id.submit).performClick();
		Host.waitFor(feedback::isFinishing, 20);
		assertEquals(app.getString(R.string.send_sucess), ShadowToast.getTextOfLatestToast());
		// The server keeps each feedback as a String array; the test checks only the content at
		// index 1 and the contact at index 2.
		List<String[]> stored = ReflectionHelpers.getField(server, "feedback");
		assertEquals("多些轻食", stored.get(0)[1]);
		assertEquals("qq 123", stored.get(0)[2]);

		UserMoreAppActivity more = follow(settings.findViewById(R.id.user_setting_more), UserMoreAppActivity.class);
		ListView apps = (ListView) more.findViewById(R.id.listview);
		// The server lists three apps; each row's button opens the app's download address with
		// ACTION_VIEW.
		Host.waitFor(() -> apps.getChildCount() == 3, 20);
		assertEquals("计步达人", text(apps.getChildAt(0), R.id.t_name));
		apps.getChildAt(0).findViewById(R.id.btn).performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app-server.example/download/steps.apk", download.getDataString());

		UserAboutActivity about = follow(settings.findViewById(R.id.user_setting_about), UserAboutActivity.class);
		assertEquals("关于", text(about.getWindow().getDecorView(), R.id.tbTitleTv));
	}

	@Test
	public void signInEditAccountAndLogout() throws Exception {
		String guest = SharedPreferenceUtill.getTempId(app);
		Net.call(Net.params("13", "temp_user", guest, "food_id", "1", "image_id", "1"));
		UserMainActivity user = openUserTab();
		Activity uploads = user.getLocalActivityManager().getActivity("MyUploadActivity");
		ListView uploadList = (ListView) uploads.findViewById(R.id.listview);
		Host.waitFor(() -> uploads.findViewById(R.id.lin_tips).getVisibility() == View.VISIBLE, 20);
		// Pausing here matters for the resume further down, which replays onResume in the uploads
		// page and makes it load the account's list.
		main.pause(); // the settings screen comes over the tabs
		UserSettingActivity settings = follow(user.findViewById(R.id.btn), UserSettingActivity.class);
		// The logout entry stays hidden while no one is signed in.
		assertEquals(View.GONE, settings.findViewById(R.id.user_setting_uplogin).getVisibility());
		// While signed out, the account entry opens the login screen and closes the settings
		// screen behind it.
		UserLoginActivity login = follow(settings.findViewById(R.id.user_setting_accountset), UserLoginActivity.class);
		assertTrue(settings.isFinishing());

		login.findViewById(R.id.qq).performClick();
		// No signin.qq properties are set yet, so the QQ sign-in ends cancelled: there is no user
		// id, and the login screen stays open.
		Host.waitFor(() -> "登录已取消，仍未登录".equals(ShadowToast.getTextOfLatestToast()), 20);
		assertEquals("", SharedPreferenceUtill.getUser_Id(app));
		assertFalse(login.isFinishing());

		// These properties supply the account's id, nickname and avatar to the next QQ sign-in;
		// tearDown clears them.
		System.setProperty("signin.qq.id", "qq-10001");
		System.setProperty("signin.qq.nickname", "小林");
		System.setProperty("signin.qq.avatar", "http://app-server.example/images/avatar_lin.png");
		login.findViewById(R.id.qq).performClick();
		Host.waitFor(login::isFinishing, 20);
		assertEquals(app.getString(R.string.login_success_connect), ShadowToast.getTextOfLatestToast());
		// The server gives this account user id 1, and the user tab's name updates without the tab
		// being reopened.
		assertEquals("1", SharedPreferenceUtill.getUser_Id(app));
		assertEquals("小林", text(user.getWindow().getDecorView(), R.id.account_name));
		// back on the user tab, the page in view shows the account's 7 uploads
		main.resume();
		Host.waitFor(() -> uploadList.getCount() == 7, 20);
		user.findViewById(R.id.mycollect_tab).performClick();
		ListView collectList = (ListView) user.getLocalActivityManager().getActivity("MyCollectActivity")
				.findViewById(R.id.listview);
		Host.waitFor(() -> collectList.getChildCount() == 2, 20);
		assertEquals("小笼包", text(collectList.getChildAt(0), R.id.name));
		// The guest's favourite now leads the account's two-row list, and the server's list for
		// the guest is empty.
		assertEquals(0, guestList(guest, "2").size());

		// follow builds a new settings screen, which reads the signed-in name; the earlier one was
		// finished when login opened.
		settings = follow(user.findViewById(R.id.btn), UserSettingActivity.class);
		assertEquals("小林", text(settings.getWindow().getDecorView(), R.id.account_name));
		UserAccountActivity account = follow(settings.findViewById(R.id.user_setting_accountset), UserAccountActivity.class);
		assertEquals("小林", text(account.getWindow().getDecorView(), R.id.account_name));
		// The sex field shows the server's stored value as given, here "1".
		assertEquals("1", text(account.getWindow().getDecorView(), R.id.edit_sex));
		assertEquals("28", text(account.getWindow().getDecorView(), R.id.edit_age));
		assertEquals("172", text(account.getWindow().getDecorView(), R.id.edit_height));
		((EditText) account.findViewById(R.id.edit_age)).setText("29");
		((EditText) account.findViewById(R.id.edit_weight)).setText("63");
		account.findViewById(R.id.submit).performClick();
		Host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 20);
		// The save updates both the stored login kept on the device and the server, which the
		// fresh query just below reads back.
		assertEquals("29", SharedPreferenceUtill.getLogin().getAge());
		LoginList again = Net.bean(Net.params("21", "pid", "qq-10001", "type", "1"));
		assertEquals("29", again.getLoginBean().getAge());
		assertEquals("63", again.getLoginBean().getWeight());

		// Logging out clears both the user id and the pid, and puts the placeholder name back on
		// the settings screen and the user tab.
		settings.findViewById(R.id.user_setting_uplogin).performClick();
		assertEquals(app.getString(R.string.unlogin_success_connect), ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPreferenceUtill.getUser_Id(app));
		assertEquals("", SharedPreferenceUtill.getPid());
		assertEquals("昵称", text(settings.getWindow().getDecorView(), R.id.account_name));
		assertEquals("昵称", text(user.getWindow().getDecorView(), R.id.account_name));
	}

	/** MainTabActivity as launched, its user tab chosen and embedded. */
	private UserMainActivity openUserTab() {
		// Stored in main so that a test can later pause or resume the whole tab activity.
		main = Robolectric.buildActivity(MainTabActivity.class).setup();
		main.get().findViewById(R.id.user_tab).performClick();
		// Robolectric does not put a tab's activity into the TabHost's content, so
		// Host.embedCurrentTab starts it and adds its view.
		UserMainActivity user = (UserMainActivity) Host.embedCurrentTab(main.get());
		// Setup and the tab click may start activities of their own; clearing them lets follow
		// read only the intent of its own click.
		shadowOf(app).clearNextStartedActivities();
		return user;
	}

	/** Clicks the view and launches the screen the app starts for it. */
	private <T extends Activity> T follow(View view, Class<T> screen) {
		view.performClick();
		// Returns the oldest started intent not yet read, which is the one this click caused,
		// because openUserTab cleared earlier ones.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the app's own intent passes its extras on, as a device would when starting
		// the screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The row's delete, first answered by Back, which leaves nothing on screen; then confirmed: the server's answer takes the row away. */
	private void deleteFirstRow(ListView list) throws Exception {
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		// Back cancels the confirmation; the loop below checks that no dialog shown so far is
		// still on screen.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		// The positive button sends the delete; the row goes only once the server's answer has
		// been handled on the looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> list.getChildCount() == 0, 20);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
	}

	/** The guest's uploads (type 1) or favourites (type 2) as the server holds them. */
	private List<UserMyUploadBean> guestList(String guest, String type) throws Exception {
		// Net.bean reads the server's reply into the list type; callers pass type 1 or 2.
		UserMyUploadList list = Net.bean(Net.params("16", "temp_user", guest, "type", type));
		return list.getMyUploadList();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

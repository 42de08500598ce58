/*
 * Runs SplashActivity against a MockWebServer reached as the HTTP proxy, so requests for
 * updates.example land on it. Each test checks where the activity goes for a given update reply.
 * Replies are served in the order they are queued, one per request: first the update.json fetch,
 * then the APK download.
 */
package com.braviria.cszd.activity;

import static com.braviria.cszd.Launcher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.braviria.cszd.utils.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update server is a MockWebServer reached as the HTTP proxy, as the README points the app at one. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Rule
	public MockWebServer server = new MockWebServer();
	private SplashActivity splash;

	@Before
	public void proxyToServer() {
		// The JVM's default proxy selector reads these properties, so plain HTTP requests go to
		// the mock server, and each recorded request line carries the full URL.
		System.setProperty("http.proxyHost", server.getHostName());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static String update(int versionCode) {
		return "{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0\",\"desc\":\"新版本\","
				+ "\"downloadUrl\":\"http://updates.example/d/CSZD.apk\"}";
	}

	/**
	 * The reply is queued before the activity is built, because setup runs create and resume,
	 * which may already send the request.
	 */
	private void launch(String body) {
		server.enqueue(new MockResponse().setBody(body));
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/**
	 * Peek waits without consuming the intent; get then takes it, so a later call waits for the
	 * next started activity.
	 */
	private String landing() throws InterruptedException {
		runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * ShadowAlertDialog keeps the last dialog shown during a test, so the previous dialog is
	 * remembered and the wait is for a different instance; this lets declinedUpdateGoesHome call
	 * this twice.
	 */
	private AlertDialog updateDialog() throws InterruptedException {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		launch(update(2));
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstLaunchWithNoUpdateServerOpensTheGuide() throws Exception {
		// With the server shut down, the proxy connection fails, so this covers the failed-fetch
		// path and needs no queued reply.
		server.shutdown();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), landing());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterLaunchOpensHome() throws Exception {
		PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "auto_update", false);
		launch(update(1));
		assertEquals(BaseActivity.class.getName(), landing());
	}

	@Test
	public void onlyANewerVersionShowsTheUpdateDialog() throws Exception {
		launch(update(1));
		assertEquals(GuideActivity.class.getName(), landing());
		launch("<html>not json</html>");
		assertEquals(GuideActivity.class.getName(), landing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog dialog = updateDialog();
		assertEquals("版本更新提醒", shadowOf(dialog).getTitle());
		assertEquals("新版本", shadowOf(dialog).getMessage());
		// takeRequest returns the oldest recorded request, here the first launch's fetch.
		assertEquals("GET http://updates.example/d/update.json HTTP/1.1",
				server.takeRequest().getRequestLine());
	}

	@Test
	public void declinedUpdateGoesHome() throws Exception {
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(GuideActivity.class.getName(), landing());
		updateDialog().cancel();
		assertEquals(GuideActivity.class.getName(), landing());
	}

	@Test
	public void upgradeDownloadsInstallsThenDeletesTheApk() throws Exception {
		// Storage is marked mounted so the download can be written; the test that skips this
		// expects no download request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = updateDialog();
		server.enqueue(new MockResponse().setBody("apk"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent install = shadowOf(splash).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "CSZD.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// The first takeRequest discards the update.json fetch, so the second one is the APK
		// download.
		server.takeRequest();
		assertEquals("GET http://updates.example/d/CSZD.apk HTTP/1.1", server.takeRequest().getRequestLine());

		// Simulates the install activity returning RESULT_OK; after this, the test expects
		// GuideActivity to start and CSZD.apk to be gone.
		shadowOf(splash).receiveResult(install, SplashActivity.RESULT_OK, null);
		assertEquals(GuideActivity.class.getName(), landing());
		assertFalse(apk.exists());
	}

	@Test
	public void upgradeWithoutStorageGoesHomeWithoutDownloading() throws Exception {
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(GuideActivity.class.getName(), landing());
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void failedDownloadShowsTheToast() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = updateDialog();
		// A 404 makes OkHttpUtils call onfailure through the main looper, which runUntil idles
		// until a toast appears.
		server.enqueue(new MockResponse().setResponseCode(404));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络异常，下载失败", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Boots SplashActivity from a launcher intent and runs the main looper until it either starts an
 * activity or shows an alert dialog, then prints which. SplashActivityTest reuses runUntil to wait
 * for results that worker threads post to the main looper.
 */
package com.braviria.cszd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.braviria.cszd.activity.SplashActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a launcher does, with Robolectric as its host, and prints where SplashActivity
 * lands: the activity it starts, or the update dialog. Not a test: run it with
 * mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws InterruptedException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog takes precedence if both happened; getNextStartedActivity, unlike the peek used
		// while waiting, consumes the recorded intent.
		System.out.println(dialog == null
				? "Started " + shadowOf(splash).getNextStartedActivity().getComponent().getClassName()
				: "Dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
	}

	/** Runs the main looper until the app has landed, as the worker threads post to it. */
	public static void runUntil(BooleanSupplier landed) throws InterruptedException {
		// The deadline is checked on every round, so a run that never lands fails after 20000 ms
		// instead of hanging.
		long deadline = System.currentTimeMillis() + 20000;
		while (!landed.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the app did not land in 20 s");
			}
			// Sleeping lets background threads progress, and idle then runs whatever they posted,
			// such as OkHttpUtils.deliver callbacks, before the condition is checked again.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

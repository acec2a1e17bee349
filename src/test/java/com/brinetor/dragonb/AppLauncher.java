package com.brinetor.dragonb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: Robolectric is the app's host. This does the host's part: it launches the app and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppLauncher.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		for (int i = 1; i <= 7; i++) {
			System.out.println("game step " + i + ": " + game.mStepView.getText());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameStepState.STEP_TIME));
		}
	}
}

/*
 * Robolectric tests that run GameActivity's start-up steps by moving the main looper forward one
 * step period at a time and reading the step label after each move. They check the order of the
 * steps, check what changeState does with good and bad ids, and check the order each server
 * comparator gives.
 */
package com.brinetor.dragonb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	/**
	 * Moves the main looper forward by exactly GameStepState.STEP_TIME, so whatever step change is
	 * timed for one period fires, then returns the label; each call is one step.
	 */
	static String step(GameActivity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameStepState.STEP_TIME));
		return activity.mStepView.getText().toString();
	}

	@Test
	public void stepsRunInOrderAndEndInTheGame() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		List<String> steps = new ArrayList<>();
		steps.add(activity.mStepView.getText().toString());
		// The first label plus seven steps makes eight entries; the last two both read "game", so
		// the game step stays where it is instead of moving on.
		for (int i = 0; i < 7; i++) steps.add(step(activity));
		assertEquals(Arrays.asList("logo movie", "logo", "platform update", "platform sign-in",
				"game update", "game context", "game", "game"), steps);
	}

	@Test
	public void aStateIsExitedWhenAnotherIsEnteredAndBadIdsChangeNothing() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		step(activity);
		activity.mStateManager.changeState(5);		// the logo's pending move to 3 must be dropped
		activity.mStateManager.changeState(8);
		// The assertion below still reads the label entered by changeState(5), so ids 8 and -1
		// leave the current state as it was.
		activity.mStateManager.changeState(-1);
		assertEquals("game update", activity.mStepView.getText().toString());
		assertEquals("game context", step(activity));
		activity.mStateManager.changeState(0);		// exits the context step, enters nothing
		assertEquals("", step(activity));
	}

	@Test
	public void serversSortByLastLogin() {
		YouaiServerInfo a = new YouaiServerInfo(100), b = new YouaiServerInfo(300), c = new YouaiServerInfo(200);
		List<YouaiServerInfo> list = new ArrayList<>(Arrays.asList(a, b, c));
		// Ordercomparator sorts by the constructor value from high to low (300, 200, 100) and
		// Reversecomparator from low to high; equal values compare as 0 in both.
		Collections.sort(list, new Ordercomparator());
		assertEquals(Arrays.asList(b, c, a), list);
		Collections.sort(list, new Reversecomparator());
		assertEquals(Arrays.asList(a, c, b), list);
		assertEquals(0, new Ordercomparator().compare(a, new YouaiServerInfo(100)));
		assertEquals(0, new Reversecomparator().compare(a, new YouaiServerInfo(100)));
	}
}

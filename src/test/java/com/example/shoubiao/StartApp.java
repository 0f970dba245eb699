/*
 * Launches the app's entry screen under Robolectric, lets its startup delay and requests run, then
 * launches the screen it started and prints each screen's class name.
 */
package com.example.shoubiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): launches the launcher activity as
 * the host does, against the watch-server stand-in, and prints each screen it reaches.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity a = launch(WelcomActivity.class);
		System.out.println("screen: " + a.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The next class is taken from the intent's component, so the run follows whichever screen
		// the entry screen chose.
		Activity b = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		System.out.println("screen: " + b.getClass().getSimpleName());
	}
}

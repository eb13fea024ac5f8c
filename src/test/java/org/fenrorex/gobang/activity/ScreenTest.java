/*
 * Base of the Robolectric screen tests. start builds StateGobang through its full activity setup,
 * then creates a GLStandIn at the chosen size, which the helpers step one frame at a time with
 * gl.frame(). touch and key send real Android events to the game view and activity, each followed
 * by frames so the game handles them. shown relies on the rule that a state becomes the input
 * processor only after bindAssets, so it waits for that instead of counting frames.
 */
package org.fenrorex.gobang.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts StateGobang as the launcher does and drives it with touches and keys. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	StateGobang activity;
	GLStandIn gl;

	@Before
	public void mediaInfo() {
		// Every media source gets a 1000 ms duration with no preparation delay, so the shadow
		// media player can play the menu music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	void start(final int width, final int height) {
		activity = Robolectric.buildActivity(StateGobang.class).setup().get();
		gl = new GLStandIn(activity, width, height);
	}

	GoBang gobang() {
		// The application listener is the GoBang instance that StateGobang passed to
		// initializeForView.
		return (GoBang) Gdx.app.getApplicationListener();
	}

	/** Waits until the state has bound its assets and takes the input. */
	<T> T shown(final Class<T> state) {
		gl.until(() -> state.isInstance(Gdx.input.getInputProcessor()));
		return state.cast(Gdx.input.getInputProcessor());
	}

	/** Starts at width x height and waits for the menu's intro to end. */
	StateMenu menu(final int width, final int height) {
		start(width, height);
		final StateMenu menu = shown(StateMenu.class);
		// Sixty frames cover the menu's intro, so touches after menu() reach its buttons.
		frames(60);
		return menu;
	}

	void frames(final int count) {
		for (int i = 0; i < count; i++) {
			gl.frame();
		}
	}

	void touch(final int x, final int y) {
		final long time = SystemClock.uptimeMillis();
		final AndroidGraphics graphics = (AndroidGraphics) activity.getGraphics();
		// Down and up are each followed by a frame, so the game handles the down in its touchDown
		// before the up arrives. x and y are screen pixels, which the camera unprojects into
		// layout coordinates.
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		gl.frame();
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
		gl.frame();
	}

	void key(final int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		gl.frame();
	}

	void idle() {
		// Runs the work queued on the main looper, such as the ad area's visibility change or a
		// dialog, before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

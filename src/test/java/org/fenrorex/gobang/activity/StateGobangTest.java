/*
 * Tests the menu right after launch. They check that the music plays, that the music icon and the
 * POWER key stop it, that the sound icon toggles at each size, and that the exit button and BACK
 * finish the activity.
 */
package org.fenrorex.gobang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.audio.Music;

import org.junit.Test;

/** The menu from launch: intro, music, sound, exit, the ad area and the screen sizes. */
public class StateGobangTest extends ScreenTest {
	private boolean musicPlaying() {
		// The menu's music is read from the shared asset manager, so this works only while the
		// menu holds it.
		return gobang().getAssets().get("data/sound/main.ogg", Music.class).isPlaying();
	}

	@Test
	public void startShowsMenuWithMusicAndAdArea() {
		menu(720, 1280);
		idle();
		assertTrue(musicPlaying());
		assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void musicIconAndPowerStopTheLoop() {
		menu(720, 1280);
		// The icon is drawn 35 around its point (603,45): its upper half toggles too.
		touch(603, 30);
		assertFalse(gobang().isMusicEnabled());
		assertFalse(musicPlaying());
		touch(603, 60);
		assertTrue(gobang().isMusicEnabled());
		assertTrue(musicPlaying());
		// POWER turns the music off just as the icon does, switching the flag and stopping
		// playback.
		key(KeyEvent.KEYCODE_POWER);
		assertFalse(gobang().isMusicEnabled());
		assertFalse(musicPlaying());
	}

	@Test
	public void soundIconWorksAtEachSize() {
		final int[][] sizes = { { 720, 1280 }, { 480, 800 }, { 320, 480 } };
		for (final int[] size : sizes) {
			menu(size[0], size[1]);
			// The icon sits a sixteenth of the width in from the right edge and 20 px lower. That
			// gives (675, 65) at 720, (450, 50) at 480 and (300, 40) at 320.
			touch(size[0] - size[0] * 5 / 80, size[0] * 5 / 80 + 20);
			assertFalse(gobang().isSoundEnabled());
			touch(size[0] - size[0] * 5 / 80, size[0] * 5 / 80 + 20);
			assertTrue(gobang().isSoundEnabled());
		}
	}

	@Test
	public void exitButtonEndsTheApp() {
		menu(720, 1280);
		// (360, 938) is the menu's exit button, which switches to StateQuit and so calls
		// Gdx.app.exit.
		touch(360, 938);
		// idle runs the queued main-looper work, so the activity has finished before the check.
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnTheMenuEndsTheApp() {
		menu(720, 1280);
		key(KeyEvent.KEYCODE_BACK);
		idle();
		assertTrue(activity.isFinishing());
	}
}

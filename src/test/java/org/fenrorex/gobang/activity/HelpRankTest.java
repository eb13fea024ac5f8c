/*
 * Tests that help and rank open from the menu's bottom row at each layout size, show the ad area,
 * and return by their own button and by BACK. They also test which rows the rank screen lists from
 * r_scores.xml. Buttons are hit by computing their screen points from the width and height, and
 * the rank screen's output is read back from the glyphs cached in the shared font.
 */
package org.fenrorex.gobang.activity;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/** Help and rank from the menu, at each screen size and with the ad area, and the rank list's rules. */
public class HelpRankTest extends ScreenTest {
	private static final int[][] SIZES = { { 720, 1280 }, { 480, 800 }, { 320, 480 } };

	private void openFromMenu(final int column, final int width, final int height) {
		// Column counts from the right in eighteenths of the width. At 720x1280, column 3 is (600,
		// 1182) and column 1 is (680, 1182). At 320x480, column 1 is (303, 445).
		touch(width - width * column / 18, height * 1140 / 1280 + width * 42 / 720);
	}

	private void writeRanks(final int... points) {
		final StringBuilder xml = new StringBuilder("<scores>");
		for (int i = 0; i < points.length; i++) {
			// Rows are written in the given order, with names P0, P1 and so on, in the same format
			// that addRank writes.
			xml.append("<score name=\"P").append(i).append("\" points=\"").append(points[i]).append("\"/>");
		}
		Gdx.files.local("data/sys/gobang/r_scores.xml").writeString(xml + "</scores>", false);
	}

	/** Opens the rank screen and returns the last text that it drew. */
	private String rankShows(final int width, final int height) {
		openFromMenu(3, width, height);
		shown(StateRank.class);
		// One more frame after the screen takes the input makes sure it has drawn with the font
		// before the cache is read.
		gl.frame();
		final BitmapFont font = gobang().getAssets().get("data/img_normal/normalFont.fnt", BitmapFont.class);
		final StringBuilder text = new StringBuilder();
		// Each glyph's id is its character code, so casting it back rebuilds the drawn text from
		// whatever layouts the font's cache holds.
		for (final GlyphLayout layout : font.getCache().getLayouts()) {
			for (final GlyphRun run : layout.runs) {
				for (final Glyph glyph : run.glyphs) {
					text.append((char) glyph.id);
				}
			}
		}
		return text.toString();
	}

	@Test
	public void helpOpensAndReturnsAtEachSize() {
		// Width, height and the help image's height: the back button is drawn centred on the
		// image's lower edge, which sits (height + image) / 2 down.
		final int[][] sizes = { { 720, 1600, 1050 }, { 720, 1280, 1050 }, { 480, 800, 660 }, { 320, 480, 405 } };
		for (final int[] size : sizes) {
			menu(size[0], size[1]);
			openFromMenu(1, size[0], size[1]);
			shown(StateHelp.class);
			idle();
			assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
			// The image's lower edge is (height + image height) / 2 down. At 720x1280 that is
			// (1280 + 1050) / 2 = 1165.
			touch(size[0] / 2, (size[1] + size[2]) / 2);
			shown(StateMenu.class);
		}
		// Sixty frames let the menu intro end again before the next touch, as menu() does after
		// start.
		frames(60);
		openFromMenu(1, 320, 480);
		shown(StateHelp.class);
		key(KeyEvent.KEYCODE_BACK);
		shown(StateMenu.class);
	}

	@Test
	public void rankListsTheFileAndReturns() throws Exception {
		menu(720, 1280);
		writeRanks(30, 20, 10);
		assertEquals("10", rankShows(720, 1280));
		final Field field = StateRank.class.getDeclaredField("scores");
		field.setAccessible(true);
		// While the rank screen is shown it is the input processor, so its private scores list is
		// read from it.
		final List<?> scores = (List<?>) field.get(Gdx.input.getInputProcessor());
		assertEquals("[(P0, 30), (P1, 20), (P2, 10)]", scores.toString());
		idle();
		assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
		// The back button is at 1280 * 6 / 7 + 45 = 1097 + 45 = 1142.
		touch(360, 1280 * 6 / 7 + 45);
		shown(StateMenu.class);
		frames(60);
		openFromMenu(3, 720, 1280);
		shown(StateRank.class);
		key(KeyEvent.KEYCODE_BACK);
		shown(StateMenu.class);
	}

	@Test
	public void rankRowLimitFollowsTheWidth() {
		// Twelve rows from 12 down to 1 are written, and the last shown row depends on the width.
		// At 720 it is 3 (ten rows), at 480 it is 6 (seven rows), and at 320 it is 8 (five rows).
		final String[] last = { "3", "6", "8" };
		for (int i = 0; i < SIZES.length; i++) {
			menu(SIZES[i][0], SIZES[i][1]);
			writeRanks(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
			assertEquals(last[i], rankShows(SIZES[i][0], SIZES[i][1]));
		}
	}

	@Test
	public void rankStopsAtZeroAndShowsNoneWhenEmpty() {
		menu(720, 1280);
		// The zero entry ends the list, so 4 is never shown, even though it comes after it.
		writeRanks(5, 0, 4);
		assertEquals("5", rankShows(720, 1280));
		key(KeyEvent.KEYCODE_BACK);
		shown(StateMenu.class);
		frames(60);
		Gdx.files.local("data/sys/gobang/r_scores.xml").delete();
		// With no file at all, the screen draws None.
		assertEquals("None", rankShows(720, 1280));
	}
}

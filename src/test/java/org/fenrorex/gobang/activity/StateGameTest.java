/*
 * Tests the game screen through the menu and through saves. A new game starts from Play; game()
 * starts from a hand-written save at score 7 by setting level 1 and switching directly. Board
 * contents are read as the same 81-digit row-by-row string that saveText writes, and cells are
 * touched through their centres on the 720x1280 layout. The tests cover selection and moving,
 * blocked paths, lines in all four directions, saving on BACK, the Continue dialog and game over
 * into the rank list.
 */
package org.fenrorex.gobang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game from the menu: new game, moves, save and Continue, and the rules they rest on. */
public class StateGameTest extends ScreenTest {
	private static FileHandle save() {
		return Gdx.files.local("data/sys/gobang/diamond.xml");
	}

	private static String cells(final StateGame game) {
		final StringBuilder cells = new StringBuilder();
		for (int i = 0; i < 81; i++) {
			cells.append(game.board.cellAt(i % 9, i / 9).getType());
		}
		return cells.toString();
	}

	private static long pieces(final StateGame game) {
		// Counts the non-zero digits, that is, the pieces on the board.
		return cells(game).chars().filter(c -> c != '0').count();
	}

	private static Object field(final Object owner, final String name) throws Exception {
		final Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private void writeSave(final int score, final String cells) {
		save().writeString("<gobang><score grid=\"" + score + "\" cells=\"" + cells + "\"/></gobang>", false);
	}

	/** Starts a game on the board given row by row, as Continue does. */
	private StateGame game(final String cells) {
		menu(720, 1280);
		writeSave(7, cells);
		gobang().setLevel(1);
		gobang().switchState("StateGame");
		return shown(StateGame.class);
	}

	private void touchCell(final int x, final int y) {
		// On the 720 layout cells are 80 px wide and the board starts 280 px down, so this touches
		// the centre of cell (x, y).
		touch(x * 80 + 40, 280 + y * 80 + 40);
	}

	@Test
	public void playWithNoSaveStartsANewGame() {
		menu(720, 1280);
		// (360, 759) is the menu's Play button. With no save, it starts a new game at level 0.
		touch(360, 759);
		final StateGame game = shown(StateGame.class);
		idle();
		assertEquals(View.GONE, activity.adContainer.getVisibility());
		assertEquals(0, gobang().getLevel());
		assertEquals(0, game.score);
		assertEquals(5, pieces(game));
	}

	@Test
	public void aMoveAddsThreePiecesAndBackSaves() {
		// A fixed seed repeats the same generated board and added pieces on every run.
		MathUtils.random.setSeed(3);
		menu(720, 1280);
		touch(360, 759);
		final StateGame game = shown(StateGame.class);
		int from = 0;
		// Finds the first piece whose right neighbour is on the board and empty, so the move is a
		// single free step.
		while (game.board.cellAt(from % 9, from / 9).getType() == 0 || from % 9 == 8
				|| game.board.cellAt(from % 9 + 1, from / 9).getType() != 0) {
			from++;
		}
		final int type = game.board.cellAt(from % 9, from / 9).getType();
		touchCell(from % 9, from / 9);
		assertEquals(1, game.board.cellAt(from % 9, from / 9).state);
		touchCell(from % 9 + 1, from / 9);
		assertEquals(type, game.board.cellAt(from % 9 + 1, from / 9).getType());
		// The 5 starting pieces plus the 3 added after a move that cleared nothing give 8.
		assertEquals(8, pieces(game));
		final String cells = cells(game);
		key(KeyEvent.KEYCODE_BACK);
		shown(StateMenu.class);
		assertEquals("<gobang><score grid=\"0\" cells=\"" + cells + "\"/></gobang>", save().readString());
	}

	@Test
	public void continueDialogOffersNewGameAndTheSave() throws Exception {
		final StateMenu menu = menu(720, 1280);
		// A full board of type 1 at score 42: Play now reads the save and opens the Continue
		// dialog instead of a game.
		writeSave(42, "1".repeat(81));
		touch(360, 759);
		frames(20);
		assertEquals(42, field(menu, "diamondScore"));
		assertEquals(StateMenu.State.Continue, field(menu, "state"));
		key(KeyEvent.KEYCODE_BACK);
		// BACK on the dialog drops it and replays the menu intro.
		assertEquals(StateMenu.State.LogoIn, field(menu, "state"));
		frames(60);
		touch(360, 759);
		frames(20);
		// The left dialog button starts a new game at level 0; the right one, at 997, continues at
		// level 1.
		touch(210, 870);
		StateGame game = shown(StateGame.class);
		assertEquals(0, gobang().getLevel());
		assertEquals(0, game.score);
		final String cells = cells(game);
		key(KeyEvent.KEYCODE_BACK);
		shown(StateMenu.class);
		frames(60);
		touch(360, 759);
		frames(20);
		touch(510, 870);
		game = shown(StateGame.class);
		assertEquals(1, gobang().getLevel());
		// Continue restores the board that BACK saved from the new game, cell for cell.
		assertEquals(cells, cells(game));
	}

	@Test
	public void aBlockedPathMovesNothing() {
		// The piece at (0, 0) is boxed in by (1, 0) and (0, 1), so (2, 2) cannot be reached. The
		// board and the score of 7 stay unchanged.
		final StateGame game = game("120000000" + "300000000" + "0".repeat(63));
		touchCell(0, 0);
		touchCell(2, 2);
		assertEquals("120000000" + "300000000" + "0".repeat(63), cells(game));
		assertEquals(7, game.score);
	}

	@Test
	public void fiveInARowIsRemovedAndScoredInEachDirection() {
		final int[][] directions = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
		for (final int[] d : directions) {
			final char[] cells = "0".repeat(81).toCharArray();
			cells[3 * 9 + 3] = '4';
			for (int i = 1; i <= 4; i++) {
				// Four pieces lie beyond (4, 4) in direction d, and moving the piece from (3, 3)
				// through (4, 3) into (4, 4) makes five. For {1, -1}, these are (5, 3), (6, 2),
				// (7, 1) and (8, 0). All five clear and the score goes from 7 to 12.
				cells[(4 + i * d[1]) * 9 + 4 + i * d[0]] = '4';
			}
			final StateGame game = game(new String(cells));
			touchCell(3, 3);
			touchCell(4, 4);
			assertEquals(0, pieces(game));
			assertEquals(12, game.score);
		}
	}

	@Test
	public void aFullBoardEndsTheGameAndRanksTheName() {
		final StringBuilder cells = new StringBuilder();
		for (int i = 0; i < 81; i++) {
			// Type 1 + (x + 3y) % 7 makes neighbours differ by 1 across, 3 down and 4 or 2
			// diagonally, so no two adjacent pieces match and no move can make a line. Only (1, 0)
			// is left empty.
			cells.append(i == 1 ? 0 : 1 + (i % 9 + 3 * (i / 9)) % 7);
		}
		game(cells.toString());
		Gdx.files.local("data/sys/gobang/r_scores.xml").writeString(
				"<scores><score name=\"X\" points=\"9\"/><score name=\"Y\" points=\"3\"/></scores>", false);
		// Moving (0, 0) into the last empty cell clears nothing, so addPieces finds no empty cell
		// and the game ends with the saved score of 7.
		touchCell(0, 0);
		touchCell(1, 0);
		idle();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Ann");
		// The positive button calls input with Ann, which ranks 7 between 9 and 3 and deletes the
		// save.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown(StateRank.class);
		assertFalse(save().exists());
		assertEquals("<scores><score name=\"X\" points=\"9\"/><score name=\"Ann\" points=\"7\"/>"
				+ "<score name=\"Y\" points=\"3\"/></scores>",
				Gdx.files.local("data/sys/gobang/r_scores.xml").readString());
	}
}

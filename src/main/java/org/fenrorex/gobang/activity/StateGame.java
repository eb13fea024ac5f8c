/*
 * Runs the board game. reset builds a fresh Board, or, at level 1, restores the cells and score
 * from the save file. loadAssets queues the piece images, font and sounds, and update binds them
 * once the asset manager is done. From then on, render draws the 9x9 grid and touchDown takes
 * moves. A touch on a piece selects it, and a later touch on an empty cell moves it there if
 * findPath reaches that cell through empty cells. removeLines then clears every line of five or
 * more through the target cell, at one point per piece. If nothing cleared, addPieces drops three
 * random pieces, and a full board ends the game with a name prompt that writes the rank list.
 */
package org.fenrorex.gobang.activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

/**
 * 游戏界面. A 9x9 board: move a piece along a free path, lines of five or more score.
 */
public final class StateGame extends GameState {
	/**
	 * 存档和积分榜文件
	 */
	private static final String SAVE_FILE = "data/sys/gobang/diamond.xml", RANK_FILE = "data/sys/gobang/r_scores.xml";
	/**
	 * 横, 竖, 两条斜线
	 */
	private static final int[][] DIRECTIONS = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };

	/**
	 * loading stays true from reset until bindAssets has run. over blocks all touches once the
	 * board is full.
	 */
	private boolean loading, over;
	private final Vector3 touchPoint = new Vector3();
	private TextureRegion backgroundRegion;
	/**
	 * 空格子和7种棋子, 按方格状态排列
	 */
	private TextureRegion[] cellRegions;
	private Sound buttonSound, dashSound, selectSound;
	private BitmapFont font;
	/**
	 * cellSize is a ninth of the layout width, and the board is centred. At 720x1280 this gives 80
	 * px cells at x 0 and y (1280 - 720) / 2 = 280. At 480x800 it gives 53 px cells at x 1 and y
	 * 161.
	 */
	private final int screenWidth, screenHeight, cellSize, boardX, boardY;
	/**
	 * 游戏面板
	 */
	Board board;
	/**
	 * 得分
	 */
	int score;
	/**
	 * 选中的棋子, -1表示没有
	 */
	private int selectedX = -1, selectedY = -1;

	public StateGame(final GoBang gobang) {
		super(gobang);

		final AssetManager assets = this.gobang.getAssets();

		// 屏幕长宽: the layout size that GoBang gave the camera
		screenWidth = (int) gobang.getCamera().viewportWidth;
		screenHeight = (int) gobang.getCamera().viewportHeight;
		// 依据屏幕大小决定资源加载位置
		final String assetPrefix = screenWidth == 720 ? "data/img_720/" : screenWidth == 320 ? "data/img_320/" : "data/img/";

		cellSize = screenWidth / 9;
		boardX = (screenWidth - cellSize * 9) / 2;
		boardY = (screenHeight - cellSize * 9) / 2;

		// The background is loaded at once with finishLoading, so render can draw it while the
		// other assets load. unloadAssets never releases it.
		assets.load(assetPrefix + "menu_bg.jpg", Texture.class);
		assets.finishLoading();
		backgroundRegion = new TextureRegion(assets.get(assetPrefix + "menu_bg.jpg", Texture.class));
		backgroundRegion.flip(false, true);
	}

	@Override
	public void loadAssets() {
		final AssetManager assets = gobang.getAssets();
		final BitmapFontParameter pm = new BitmapFontParameter();
		// The font is flipped because the camera's y axis points down.
		pm.flip = true;

		// Image 0 is the empty cell and images 1 to 7 are the piece types, so a cell's type can
		// index cellRegions directly.
		for (int i = 0; i < 8; i++) {
			assets.load("data/img_normal/cell" + i + ".png", Texture.class);
		}
		assets.load("data/img_normal/normalFont.fnt", BitmapFont.class, pm);
		assets.load("data/sound/DLButton.wav", Sound.class);
		assets.load("data/sound/DLDash.ogg", Sound.class);
		assets.load("data/sound/DLSelectStar.wav", Sound.class);
	}

	@Override
	public void unloadAssets() {
		// Only the sounds are dropped here; cellRegions and font keep their old objects until the
		// next bindAssets.
		buttonSound = dashSound = selectSound = null;

		final AssetManager assets = gobang.getAssets();
		for (int i = 0; i < 8; i++) {
			assets.unload("data/img_normal/cell" + i + ".png");
		}
		assets.unload("data/img_normal/normalFont.fnt");
		assets.unload("data/sound/DLButton.wav");
		assets.unload("data/sound/DLDash.ogg");
		assets.unload("data/sound/DLSelectStar.wav");
	}

	@Override
	public void bindAssets() {
		final AssetManager assets = gobang.getAssets();

		cellRegions = new TextureRegion[8];
		for (int i = 0; i < 8; i++) {
			cellRegions[i] = new TextureRegion(assets.get("data/img_normal/cell" + i + ".png", Texture.class));
			cellRegions[i].flip(false, true);
		}
		font = assets.get("data/img_normal/normalFont.fnt", BitmapFont.class);
		buttonSound = assets.get("data/sound/DLButton.wav", Sound.class);
		dashSound = assets.get("data/sound/DLDash.ogg", Sound.class);
		selectSound = assets.get("data/sound/DLSelectStar.wav", Sound.class);

		// The input is taken last, so touchDown only runs once every region and sound it uses
		// exists.
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void update(final double delta) {
		// AssetManager.update loads a bit more each frame and returns true only when everything
		// queued has finished.
		if (loading && gobang.getAssets().update()) {
			bindAssets();
			loading = false;
		}
	}

	@Override
	public void render() {
		final SpriteBatch batch = gobang.getBatch();
		batch.draw(backgroundRegion, 0, 0, screenWidth, screenHeight);
		// While loading, only the background is drawn, because cellRegions and font may not exist
		// yet.
		if (loading) {
			return;
		}
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				final Cell cell = board.cellAt(x, y);
				final int cellX = boardX + x * cellSize, cellY = boardY + y * cellSize;
				batch.draw(cellRegions[0], cellX, cellY, cellSize, cellSize);
				if (cell.getType() > 0) {
					// 选中的棋子半透明
					batch.setColor(1f, 1f, 1f, cell.state == 1 ? 0.7f : 1f);
					batch.draw(cellRegions[cell.getType()], cellX, cellY, cellSize, cellSize);
					batch.setColor(1f, 1f, 1f, 1f);
				}
			}
		}
		// The score sits one cell above the board, half a cell in. At 720 wide that is y 280 - 80
		// = 200.
		font.draw(batch, "Score: " + score, boardX + cellSize / 2, boardY - cellSize);
	}

	@Override
	public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
		// Only the left button counts, and after game over every touch is ignored until a state
		// switch runs reset.
		if (button != Input.Buttons.LEFT || over) {
			return false;
		}
		touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		gobang.getCamera().unproject(touchPoint);
		// floor rather than a cast keeps a touch just left of or above the board at -1, so cellAt
		// gives null and the touch is ignored. A cast would round -0.5 up to 0, a real cell. On
		// the 720 layout, a touch at (x * 80 + 40, 320 + y * 80) maps back to cell (x, y).
		final int x = (int) Math.floor((touchPoint.x - boardX) / cellSize);
		final int y = (int) Math.floor((touchPoint.y - boardY) / cellSize);
		final Cell cell = board.cellAt(x, y);
		if (cell == null) {
			return false;
		}
		// Touching any piece moves the selection to it. The earlier piece's state is reset first,
		// so only one piece is ever drawn see-through.
		if (cell.getType() != 0) {
			// 选中棋子
			if (selectedX >= 0) {
				board.cellAt(selectedX, selectedY).state = 0;
			}
			cell.state = 1;
			selectedX = x;
			selectedY = y;
			play(selectSound);
		} else if (selectedX >= 0 && findPath(x, y)) {
			final Cell from = board.cellAt(selectedX, selectedY);
			cell.setType(from.getType());
			from.setType(0);
			from.state = 0;
			selectedX = selectedY = -1;
			play(buttonSound);
			// New pieces come only after a move that cleared no line. A scoring move keeps the
			// board as it is for the next turn.
			if (removeLines(x, y) == 0) {
				addPieces();
			}
		}
		return false;
	}

	@Override
	public boolean keyUp(final int keycode) {
		if (keycode == Keys.BACK) {
			// 保存游戏, 回到主界面
			Gdx.files.local(SAVE_FILE).writeString(saveText(), false);
			gobang.switchState("StateMenu");
		}
		return false;
	}

	@Override
	public void reset() {
		// loading is set again so the next updates rebind the assets that switchState is about to
		// load.
		loading = true;
		over = false;
		selectedX = selectedY = -1;
		board = new Board();
		board.generate();
		score = 0;
		// Level 1 means continue: the saved cells overwrite the board that generate just filled.
		if (gobang.getLevel() == 1) {
			try {
				final Element save = new XmlReader().parse(Gdx.files.local(SAVE_FILE)).getChildByNameRecursive("score");
				final String cells = save.getAttribute("cells");
				for (int i = 0; i < 81; i++) {
					// Cells are read row by row, with x = i % 9 and y = i / 9, one digit per cell,
					// the same order saveText writes.
					board.cellAt(i % 9, i / 9).setType(cells.charAt(i) - '0');
				}
				score = save.getIntAttribute("grid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从选中的棋子出发, 沿空格横竖走是否能到达(x, y). 搜索时标记Cell.flag.
	 */
	private boolean findPath(final int x, final int y) {
		// Flags left over from the previous search are cleared, so every cell can be visited
		// again.
		for (int i = 0; i < 81; i++) {
			board.cellAt(i % 9, i / 9).flag = 0;
		}
		// The start is marked so the search never steps back into the selected piece.
		board.cellAt(selectedX, selectedY).flag = 1;
		return visit(selectedX, selectedY, x, y);
	}

	/**
	 * Depth-first search that returns true as soon as (toX, toY) is reached. Each call marks a
	 * cell before recursing into it, so every cell is entered at most once and the recursion is at
	 * most 81 deep.
	 */
	private boolean visit(final int x, final int y, final int toX, final int toY) {
		if (x == toX && y == toY) {
			return true;
		}
		for (int d = 0; d < 4; d++) {
			// d = 0 and 1 step right and left, and d = 2 and 3 step down and up, so paths never go
			// diagonally.
			final int nextX = x + (d == 0 ? 1 : d == 1 ? -1 : 0), nextY = y + (d == 2 ? 1 : d == 3 ? -1 : 0);
			final Cell next = board.cellAt(nextX, nextY);
			// A step is taken only onto a cell that is on the board, not yet visited and empty.
			// touchDown calls this only for an empty target, so the target itself can be entered.
			if (next != null && next.flag == 0 && next.getType() == 0) {
				next.flag = 1;
				if (visit(nextX, nextY, toX, toY)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 消除经过(x, y)的五个以上同类棋子的连线, 每消除一个得1分.
	 * 
	 * @return 消除的棋子数
	 */
	private int removeLines(final int x, final int y) {
		final int type = board.cellAt(x, y).getType();
		for (final int[] d : DIRECTIONS) {
			// Each run counts the same-type pieces beyond (x, y), not counting it. For example,
			// two to the left and two to the right give 2 + 2 + 1 = 5, enough to clear.
			final int forward = runLength(x, y, d[0], d[1], type), backward = runLength(x, y, -d[0], -d[1], type);
			if (forward + backward + 1 >= 5) {
				for (int i = -backward; i <= forward; i++) {
					// Cells are marked instead of cleared at once, so later directions still see
					// the centre piece. A crossing cell is also counted once: a row of five and a
					// column of five through one cell clear 9 pieces for 9 points.
					board.cellAt(x + i * d[0], y + i * d[1]).marked = true;
				}
			}
		}
		int removed = 0;
		for (int i = 0; i < 81; i++) {
			final Cell cell = board.cellAt(i % 9, i / 9);
			if (cell.marked) {
				cell.marked = false;
				cell.setType(0);
				removed++;
			}
		}
		// With a save at score 7, clearing one line of five leaves 12, as the tests expect.
		if (removed > 0) {
			score += removed;
			play(dashSound);
		}
		return removed;
	}

	private int runLength(final int x, final int y, final int dx, final int dy, final int type) {
		int length = 0;
		Cell cell;
		// The walk stops at the first cell of another type, or where cellAt gives null past the
		// board edge.
		while ((cell = board.cellAt(x + (length + 1) * dx, y + (length + 1) * dy)) != null && cell.getType() == type) {
			length++;
		}
		return length;
	}

	/**
	 * 在随机空格上放3个新棋子; 没有空格时游戏结束.
	 */
	private void addPieces() {
		final int[] empty = new int[81];
		// The empty cells are scanned again before every piece, because removeLines may have just
		// freed some. The fourth pass, n = 3, only checks whether the third piece filled the
		// board.
		for (int n = 0; n <= 3; n++) {
			int count = 0;
			for (int i = 0; i < 81; i++) {
				if (board.cellAt(i % 9, i / 9).getType() == 0) {
					empty[count++] = i;
				}
			}
			// A full board ends the game at any pass, including straight after the third piece.
			if (count == 0) {
				gameOver();
				return;
			}
			if (n == 3) {
				return;
			}
			// MathUtils.random(count - 1) is inclusive, so any of the count empty cells can be
			// picked.
			final int cell = empty[MathUtils.random(count - 1)];
			board.cellAt(cell % 9, cell / 9).setType(MathUtils.random(1, 7));
			// A dropped piece that completes a line is cleared and scores, just as a moved piece
			// does.
			removeLines(cell % 9, cell / 9);
		}
	}

	private void gameOver() {
		over = true;
		// Either answer deletes the save, so Continue cannot bring back a finished game. A name
		// goes to the rank list with the final score; cancelling goes back to the menu.
		Gdx.input.getTextInput(new TextInputListener() {
			@Override
			public void input(final String text) {
				addRank(text, score);
				Gdx.files.local(SAVE_FILE).delete();
				gobang.switchState("StateRank");
			}

			@Override
			public void canceled() {
				Gdx.files.local(SAVE_FILE).delete();
				gobang.switchState("StateMenu");
			}
		}, "Game over", "", "Name");
	}

	/**
	 * 把得分加入积分榜, 高分在前, 最多10条.
	 */
	private static void addRank(final String name, final int points) {
		final FileHandle file = Gdx.files.local(RANK_FILE);
		final Array<String> rows = new Array<String>();
		final Array<Integer> scores = new Array<Integer>();
		try {
			// With no file the list starts empty. If parsing fails midway, the rows read before
			// the failure are kept.
			if (file.exists()) {
				for (final Element row : new XmlReader().parse(file).getChildrenByNameRecursively("score")) {
					rows.add(row.getAttribute("name"));
					scores.add(row.getIntAttribute("points"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int at = 0;
		// The new entry goes after every score that is equal or higher, so ties keep the older
		// names first. For example, 9 and 3 with a new 7 give at = 1, and the list becomes 9, 7,
		// 3.
		while (at < scores.size && scores.get(at) >= points) {
			at++;
		}
		rows.insert(at, name);
		scores.insert(at, points);
		final StringBuilder xml = new StringBuilder("<scores>");
		// Only the first ten rows are written back, so a new score below ten existing ones is
		// dropped.
		for (int i = 0; i < rows.size && i < 10; i++) {
			// Escaping &, < and " keeps a typed name from breaking the attribute or the XML.
			xml.append("<score name=\"").append(rows.get(i).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
					.append("\" points=\"").append(scores.get(i)).append("\"/>");
		}
		file.writeString(xml.append("</scores>").toString(), false);
	}

	private String saveText() {
		final StringBuilder cells = new StringBuilder();
		for (int i = 0; i < 81; i++) {
			cells.append(board.cellAt(i % 9, i / 9).getType());
		}
		// Every type from 0 to 7 is one digit, so the cells string is always 81 characters long,
		// as reset expects.
		return "<gobang><score grid=\"" + score + "\" cells=\"" + cells + "\"/></gobang>";
	}

	private void play(final Sound sound) {
		if (gobang.isSoundEnabled()) {
			sound.play();
		}
	}
}

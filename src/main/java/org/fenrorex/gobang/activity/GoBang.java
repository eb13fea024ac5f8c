/*
 * Owns what all screens share: the sprite batch, the asset manager, a y-down camera at one of a
 * few layout sizes, the music and sound switches, and the level flag. create builds the four
 * screens once and keeps them by name. switchState moves between them, and render runs the current
 * one each frame. Each switch tells the ToggleListener whether the screen left the game, and
 * StateGobang shows or hides its ad area from that.
 */
package org.fenrorex.gobang.activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.HashMap;

/**
 * 游戏主类. Holds what the states share and runs one state at a time.
 */
public final class GoBang implements ApplicationListener {
	/**
	 * The points each grade adds, three rows of 30 grades.
	 */
	static int[][] scoreTable = new int[3][30];

	static {
		// Each of the three rows gets the same ten-step ladder, from 10 to 300. For example, i =
		// 31 fills row 1, column 1 with 10 * 2 = 20.
		for (int i = 0; i < 3 * 30; i++) {
			scoreTable[i / 30][i % 30] = 10 * (i % 30 + 1);
		}
	}

	private final ToggleListener toggleListener;
	private final HashMap<String, GameState> states = new HashMap<String, GameState>();
	private GameState current;
	private SpriteBatch batch;
	private AssetManager assets;
	private OrthographicCamera camera;
	private boolean musicEnabled = true;
	private boolean soundEnabled = true;
	private int level;

	public GoBang(final ToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	@Override
	public void create() {
		batch = new SpriteBatch();
		assets = new AssetManager();
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();
		// The same size rule as the states' constructors.
		if (!(width == 720 || (width == 480 && (height == 800 || height == 854)) || width == 320)) {
			// Any size the rule does not list falls back to the 720x1280 layout. For example,
			// 600x1024 becomes 720x1280, while 480x854 is kept. Any height with a width of 720,
			// such as 720x1600, is also kept.
			width = 720;
			height = 1280;
		}
		camera = new OrthographicCamera();
		// Passing true makes y grow downward, which is why every texture region and the font are
		// flipped vertically.
		camera.setToOrtho(true, width, height);
		// Catching BACK lets the screens receive it in keyUp instead of Android closing the
		// activity.
		Gdx.input.setCatchKey(Keys.BACK, true);
		states.put("StateMenu", new StateMenu(this));
		states.put("StateHelp", new StateHelp(this));
		states.put("StateRank", new StateRank(this));
		states.put("StateGame", new StateGame(this));
		switchState("StateMenu");
	}

	/**
	 * 切换界面. "StateQuit" ends the app.
	 * 
	 * @param name
	 *            界面类名
	 */
	public void switchState(final String name) {
		if ("StateQuit".equals(name)) {
			Gdx.app.exit();
			return;
		}
		if (current != null) {
			current.unloadAssets();
		}
		// With no processor set, the new screen gets no touches until its bindAssets has bound its
		// regions and sounds.
		Gdx.input.setInputProcessor(null);
		// Only the four names put in create are found here.
		current = states.get(name);
		// reset runs before loadAssets, so StateGame sets loading back to true before its assets
		// are queued again.
		current.reset();
		current.loadAssets();
		// Every screen but the game passes true. The tests expect the ad area visible on the menu,
		// help and rank screens, and gone in the game.
		toggleListener.onChanged(!"StateGame".equals(name));
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// update runs before begin, so a screen can finish binding its assets before render draws
		// with them. The float delta is widened to double.
		current.update(Gdx.graphics.getDeltaTime());
		batch.begin();
		current.render();
		batch.end();
	}

	@Override
	public void resize(final int width, final int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		batch.dispose();
		assets.dispose();
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	public AssetManager getAssets() {
		return assets;
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	public void setMusicEnabled(final boolean musicEnabled) {
		this.musicEnabled = musicEnabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(final boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}
}

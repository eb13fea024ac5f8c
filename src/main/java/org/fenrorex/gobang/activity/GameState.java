/*
 * Base of the game's screens, each of which is also the input processor while it is shown.
 * GoBang.switchState unloads the previous screen's assets, clears the input, then calls reset and
 * loadAssets on the new screen. After that, update polls the asset manager and calls bindAssets,
 * which takes the input once everything is loaded. GoBang calls update and then render once per
 * frame.
 */
package org.fenrorex.gobang.activity;

import com.badlogic.gdx.InputAdapter;

/**
 * 游戏界面的基类. GoBang runs one state at a time and hands it the input while it is active.
 */
public abstract class GameState extends InputAdapter {
	/**
	 * 游戏主类实例
	 */
	protected final GoBang gobang;

	/**
	 * 构造方法
	 * 
	 * @param gobang
	 *            游戏主类实例
	 */
	public GameState(final GoBang gobang) {
		this.gobang = gobang;
	}

	/**
	 * Queues the state's assets in the asset manager.
	 */
	public abstract void loadAssets();

	/**
	 * Unloads what loadAssets queued.
	 */
	public abstract void unloadAssets();

	/**
	 * Takes the loaded assets into regions and sounds, then registers the input.
	 */
	public abstract void bindAssets();

	/**
	 * Advances the state by delta seconds.
	 */
	public abstract void update(double delta);

	/**
	 * Draws the state between the batch's begin() and end().
	 */
	public abstract void render();

	/**
	 * Returns the state to its entry point before it is shown again.
	 */
	public abstract void reset();
}

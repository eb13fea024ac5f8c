/*
 * Shows the help screen: a background loaded at construction, then the help image, two spinning
 * suns and a back button once the other assets finish loading. The constructor picks a layout size
 * and a matching image folder. loadAssets queues textures and the click sound; update polls the
 * asset manager each frame and, when done, calls bindAssets and moves from Loading to Active. The
 * touch handlers share the pressed flag: a touch or drag over the button sets it and plays a
 * click, and releasing while it is set switches to the menu screen. The back key also returns to
 * the menu.
 */
package org.fenrorex.gobang.activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

/**
 * 帮助界面.
 */
public final class StateHelp extends GameState {
	/**
	 * 帮助界面的几种状态
	 */
	private StateHelpState state;
	/**
	 * 用户触碰到屏幕的位置，用于判断触中了哪些按钮
	 */
	private Vector3 touchPoint = null;
	/**
	 * 背景
	 */
	private TextureRegion backgroundRegion;
	/**
	 * 帮助文字.
	 */
	private TextureRegion helpRegion;
	/**
	 * 返回按钮.
	 */
	private TextureRegion buttonRegion;
	/**
	 * 旋转着的太阳.
	 */
	private TextureRegion sunRegion;
	/**
	 * 按钮点击音效
	 */
	private Sound clickSound;
	/**
	 * 按钮的按下状态
	 */
	private boolean pressed = false;
	/**
	 * 屏幕宽度.
	 */
	private final int screenWidth;
	/**
	 * 屏幕高度.
	 */
	private final int screenHeight;
	/**
	 * 不同的屏幕大小使用不同的素材.
	 */
	private String assetPrefix;
	/**
	 * 太阳旋转动画的进度.
	 */
	private int frame = 0;

	/**
	 * 构造方法
	 * 
	 * @param gobang
	 *            游戏主类实例
	 */
	public StateHelp(final GoBang gobang) {
		super(gobang);

		Bootstrap.initialize();
		this.state = StateHelpState.Loading;
		final AssetManager assets = this.gobang.getAssets();

		// 屏幕长宽
		if (Gdx.graphics.getWidth() == 720
				|| (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 854)
				|| (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 800)
				|| Gdx.graphics.getWidth() == 320) {
			// The real size is kept only for 720-wide, 480x854, 480x800 and 320-wide displays; any
			// other display is laid out as 720x1280, so a 1080x1920 display uses 720x1280 and the
			// img_720 folder.
			screenWidth = Gdx.graphics.getWidth();
			screenHeight = Gdx.graphics.getHeight();
		} else {
			screenWidth = 720;
			screenHeight = 1280;
		}

		// 依据屏幕大小决定资源加载位置
		if (screenWidth == 720) {
			assetPrefix = "data/img_720/";
		} else if (screenWidth == 320) {
			assetPrefix = "data/img_320/";
		} else {
			// Only the two 480 sizes reach here, since every other width was mapped to 720 or 320
			// above.
			assetPrefix = "data/img/";
		}

		// 加载背景图片.
		assets.load(assetPrefix + "menu_bg.jpg", Texture.class);
		// The background loads synchronously so render has something to draw while the rest loads
		// in the Loading state.
		assets.finishLoading();

		backgroundRegion = new TextureRegion(assets.get(assetPrefix
				+ "menu_bg.jpg", Texture.class));
		backgroundRegion.flip(false, true); // libgdx y坐标比较特殊，因此进行一次翻转

		// handleTouch reuses this one vector for every touch.
		touchPoint = new Vector3();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#loadAssets()
	 */
	@Override
	public void loadAssets() {
		final AssetManager assets = gobang.getAssets();

		// These calls only queue; loading advances through the AssetManager.update calls in
		// update, and bindAssets fetches the same paths, so the two lists must match.
		assets.load(assetPrefix + "help_bg1.png", Texture.class);
		assets.load(assetPrefix + "turn_sun.png", Texture.class);
		assets.load(assetPrefix + "menu_2.png", Texture.class);
		assets.load("data/sound/DLSelectStar.wav", Sound.class);
	}

	/**
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#unloadAssets()
	 */
	@Override
	public void unloadAssets() {
		// The background loaded in the constructor is not unloaded here.
		clickSound = null;

		final AssetManager assets = gobang.getAssets();

		assets.unload(assetPrefix + "help_bg1.png");
		assets.unload(assetPrefix + "turn_sun.png");
		assets.unload(assetPrefix + "menu_2.png");
		assets.unload("data/sound/DLSelectStar.wav");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#bindAssets()
	 */
	@Override
	public void bindAssets() {
		// Runs only after update sees every queued asset loaded, since get needs each path loaded.
		final AssetManager assets = gobang.getAssets();

		// 获取音频
		clickSound = assets.get("data/sound/DLSelectStar.wav", Sound.class);

		// 获取帮助文字
		helpRegion = new TextureRegion(assets.get(assetPrefix + "help_bg1.png",
				Texture.class));
		// Flipped vertically like the background.
		helpRegion.flip(false, true);

		// 获取后退按钮
		buttonRegion = new TextureRegion(assets.get(assetPrefix + "menu_2.png",
				Texture.class));
		buttonRegion.flip(false, true);

		// 获取太阳
		sunRegion = new TextureRegion(assets.get(assetPrefix + "turn_sun.png",
				Texture.class));
		sunRegion.flip(false, true);

		// 设置输入对象
		Gdx.input.setInputProcessor(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#update(double)
	 */
	@Override
	public void update(final double delta) {
		// AssetManager.update loads a bit per call and returns true once the whole queue is done.
		if (state == StateHelpState.Loading) {
			// the actual loading happens here (called every frame)
			boolean loaded = gobang.getAssets().update();
			if (loaded) {
				bindAssets();
				state = StateHelpState.Active;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#render()
	 */
	@Override
	public void render() {
		final SpriteBatch batch = gobang.getBatch();

		// While loading, only the constructor's background exists, so nothing else is drawn.
		if (this.state == StateHelpState.Loading) {
			batch.draw(backgroundRegion, 0, 0, screenWidth, screenHeight);
		} else {
			// 背景
			batch.draw(backgroundRegion, 0, 0, screenWidth, screenHeight);

			final int sunLength = sunRegion.getRegionWidth();
			// frame grows once per render call, so the spin speed follows the frame rate.
			this.frame++;

			// 帮助文字
			final int helpX = screenWidth / 2 - helpRegion.getRegionWidth() / 2;
			batch.draw(helpRegion, helpX, 0);

			// The angle cycles 0 to 359; the upper-left sun spins at twice this angle, the other
			// at this angle, each about its own centre.
			final float angle = frame % 360;
			// 旋转着的太阳
			batch.draw(sunRegion, screenWidth / 5 - sunLength / 2, -sunLength
					* 2 / 5, sunLength / 2, sunLength / 2, sunLength, sunLength,
					1, 1, angle * 2);
			// This sun sits near the bottom right, its centre 1/10 of its size above the bottom
			// edge.
			batch.draw(sunRegion, screenWidth * 4 / 5 - sunLength / 2,
					screenHeight - sunLength * 3 / 5, sunLength / 2,
					sunLength / 2, sunLength, sunLength, 1, 1, angle);

			// 恢复白色
			batch.setColor(1f, 1f, 1f, 1f);

			// 后退按钮
			final int btnX, btnY;
			// The button's middle sits where the bottom of a vertically centred help image would
			// be, e.g. screen 1280, help 1000 and button 90 give (280/2)+1000-45 = 1095.
			btnY = (screenHeight - helpRegion.getRegionHeight()) / 2
					+ helpRegion.getRegionHeight() - buttonRegion.getRegionHeight() / 2;
			btnX = screenWidth / 2 - buttonRegion.getRegionWidth() / 2;
			// A pressed button is drawn at 70% opacity.
			if (pressed) {
				batch.setColor(1f, 1f, 1f, 0.7f);
			} else {
				batch.setColor(1f, 1f, 1f, 1f);
			}
			batch.draw(buttonRegion, btnX, btnY);
			// Restores full white so later draws in the batch are not faded.
			batch.setColor(1f, 1f, 1f, 1f);

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#touchDown(int, int, int, int)
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Only the left button starts a press.
		if (button == Input.Buttons.LEFT) {
			handleTouch();
		}
		// Returning false leaves the event unconsumed for any other processor.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#touchDragged(int, int, int)
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Dragging re-tests the position, so sliding off the button clears pressed.
		handleTouch();
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#touchUp(int, int, int, int)
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Switching happens only if the pointer was still over the button; reset clears pressed
		// for the next visit.
		if (button == Input.Buttons.LEFT) {
			if (pressed) {
				// 切换至主界面
				gobang.switchState("StateMenu");
			}
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// The back key clicks on press and switches to the menu on release in keyUp.
		if (keycode == Keys.BACK && gobang.isSoundEnabled()) {
			// 表示正在看帮助信息当中, 播放音效
			clickSound.play();
		}

		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		switch (keycode) {
		case Keys.BACK:
			// 切换至主界面
			gobang.switchState("StateMenu");
			break;

		default:
			break;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#reset()
	 */
	@Override
	public void reset() {
		// Going back to Loading makes the next update poll the queue and run bindAssets again.
		this.pressed = false;
		this.state = StateHelpState.Loading;
	}

	/**
	 * 处理用户触碰
	 */
	private void handleTouch() {
		// Input coordinates are in screen pixels; unproject turns them into the camera's layout
		// coordinates used for drawing.
		touchPoint.x = Gdx.input.getX();
		touchPoint.y = Gdx.input.getY();
		gobang.getCamera().unproject(touchPoint);

		// 后退按钮
		final int btnX, btnY;
		// btnY is the drawn button's top, as in render. The vertical hit band runs from btnY-h/3
		// to btnY+4h/3. Example: height 1600, help text 1050, h=90 gives btnY 1280 and the band
		// 1250..1400.
		btnY = (screenHeight - helpRegion.getRegionHeight()) / 2
				+ helpRegion.getRegionHeight() - buttonRegion.getRegionHeight() / 2;
		final int regionHeight = buttonRegion.getRegionHeight();
		final int regionWidth = buttonRegion.getRegionWidth();
		if (touchPoint.y >= btnY - regionHeight / 3
			&& touchPoint.y <= btnY + regionHeight * 4 / 3) {
			
			btnX = screenWidth / 2 - regionWidth / 2;
			// Both horizontal bounds are strict, so a touch exactly on an edge does not count.
			if (touchPoint.x > btnX && touchPoint.x < screenWidth / 2 + regionWidth / 2) {
				// The sound plays only when pressed turns on, not on every drag step inside the
				// button.
				if (!pressed) {
					if (gobang.isSoundEnabled()) {
						clickSound.play();
					}
					pressed = true;
				}
			} else {
				pressed = false;
			}
		} else {
			// Any touch outside the vertical band releases the button.
			pressed = false;
		}
	}
}

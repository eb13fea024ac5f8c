/*
 * Shows the score ranking screen: background, header and title images, a panel, column labels,
 * name and score rows up to a size-dependent limit, and a back button. The constructor picks the
 * layout size and image folder the same way the help screen does. loadAssets queues images, a
 * flipped bitmap font and the click sound; update polls loading, then binds the assets, reads name
 * and points pairs from a local XML file into scores, and goes Active. render lays items out top
 * to bottom with a running y offset. The touch and back-key handlers share the pressed flag and
 * return to the menu screen.
 */
package org.fenrorex.gobang.activity;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.util.ArrayList;

/**
 * 积分榜界面.
 */
public final class StateRank extends GameState {
	/**
	 * The state of the screen.
	 */
	private StateRankState state;
	/**
	 * The position touched on screen, used to detect if the user has clicked a
	 * button.
	 */
	private Vector3 touchPoint = null;
	/**
	 * The background of menu.
	 */
	private TextureRegion backgroundRegion;
	/**
	 * The back button.
	 */
	private TextureRegion buttonRegion;
	/**
	 * 积分榜栏头信息图片.
	 */
	private TextureRegion headerRegion;
	/**
	 * 积分榜标题.
	 */
	private TextureRegion titleRegion;
	/**
	 * 积分榜背景
	 */
	private TextureRegion pauseBkRegion;
	/**
	 * 名称.
	 */
	private TextureRegion leftLabel;
	/**
	 * 分数.
	 */
	private TextureRegion rightLabel;
	/**
	 * 积分榜列表
	 */
	private ArrayList<Pair> scores;
	/**
	 * click sound.
	 */
	private Sound clickSound;
	/**
	 * Is the button pressed.
	 */
	private boolean pressed = false;
	/**
	 * 字库.
	 */
	private BitmapFont font;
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
	 * Basic constructor for the state class.
	 * 
	 * @param gobang
	 *            The main game class used to access common elements
	 *            (spritebatch, assets, camera, etc...).
	 */
	public StateRank(final GoBang gobang) {
		super(gobang);

		Bootstrap.initialize();
		// Starts in Loading; update moves to Active after the assets are bound and the scores are
		// read.
		this.state = StateRankState.Loading;

		final AssetManager assets = this.gobang.getAssets();

		// 屏幕长宽
		if (Gdx.graphics.getWidth() == 720
				|| (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 854)
				|| (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 800)
				|| Gdx.graphics.getWidth() == 320) {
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
			assetPrefix = "data/img/";
		}

		// 加载背景图片.
		assets.load(assetPrefix + "menu_bg.jpg", Texture.class);
		// The background loads synchronously so render can draw it while the rest load.
		assets.finishLoading();

		backgroundRegion = new TextureRegion(assets.get(assetPrefix
				+ "menu_bg.jpg", Texture.class));
		backgroundRegion.flip(false, true); // libgdx y coord is a bit special,
											// so we need to flip once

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

		final BitmapFontParameter pm = new BitmapFontParameter();
		// The font's glyphs are flipped vertically like the texture regions, so the text draws the
		// same way up as the images.
		pm.flip = true;

		assets.load(assetPrefix + "menu_2.png", Texture.class);
		// The font comes from one fixed folder, so every screen size uses the same font.
		assets.load("data/img_normal/normalFont.fnt", BitmapFont.class, pm);
		assets.load(assetPrefix + "font_total.png", Texture.class);
		assets.load(assetPrefix + "pausebk.png", Texture.class);
		assets.load("data/sound/DLSelectStar.wav", Sound.class);
	}

	/**
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#unloadAssets()
	 */
	@Override
	public void unloadAssets() {
		clickSound = null;

		final AssetManager assets = gobang.getAssets();

		assets.unload(assetPrefix + "menu_2.png");
		assets.unload("data/img_normal/normalFont.fnt");
		assets.unload(assetPrefix + "font_total.png");
		assets.unload(assetPrefix + "pausebk.png");
		assets.unload("data/sound/DLSelectStar.wav");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#bindAssets()
	 */
	@Override
	public void bindAssets() {
		final AssetManager assets = gobang.getAssets();

		clickSound = assets.get("data/sound/DLSelectStar.wav", Sound.class);

		font = assets.get("data/img_normal/normalFont.fnt", BitmapFont.class);

		buttonRegion = new TextureRegion(assets.get(assetPrefix + "menu_2.png",
				Texture.class));
		buttonRegion.flip(false, true);

		pauseBkRegion = new TextureRegion(assets.get(assetPrefix
				+ "pausebk.png", Texture.class));
		pauseBkRegion.flip(false, true);

		// Cut-out rectangles in font_total.png are given at 720 size and scaled for smaller
		// folders, e.g. a label width 88 becomes (int)(88*0.667) = 58 on 480-wide screens and 44
		// on 320-wide ones.
		float scale = 1.0f;
		if (screenWidth == 480) {
			scale = 0.667f;
		} else if (screenWidth == 320) {
			scale = 0.5f;
		}

		// 分数和名称标签
		this.rightLabel = new TextureRegion(assets.get(assetPrefix
				+ "font_total.png", Texture.class), 0, 0,
				(int) (88.f * scale), (int) (52 * scale));
		this.rightLabel.flip(false, true);
		this.leftLabel = new TextureRegion(assets.get(assetPrefix
				+ "font_total.png", Texture.class), (int) (348 * scale), (int) (60 * scale),
				(int) (88.f * scale), (int) (52 * scale));
		this.leftLabel.flip(false, true);

		// 积分排名榜栏头信息
		headerRegion = new TextureRegion(assets.get(assetPrefix
				+ "font_total.png", Texture.class), 0, (int) (180 * scale), (int) (280 * scale), (int) (56 * scale));
		headerRegion.flip(false, true);

		// 积分榜使用的字图
		titleRegion = new TextureRegion(assets.get(assetPrefix
				+ "font_total.png", Texture.class), 0, (int) (120 * scale), (int) (210 * scale), (int) (50 * scale));
		titleRegion.flip(false, true);

		// 初始化积分榜
		scores = new ArrayList<Pair>();

		Gdx.input.setInputProcessor(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#update(double)
	 */
	@Override
	public void update(final double delta) {
		if (state == StateRankState.Loading) {
			// the actual loading happens here (called every frame)
			boolean loaded = gobang.getAssets().update();
			if (loaded) {
				bindAssets();
				// bindAssets has just made a new list, so scores is rebuilt from the file on every
				// visit.
				scores.clear();

				try {
					XmlReader reader = new XmlReader();

					// With no file, scores stays empty and render shows "None".
					if (Gdx.files.local("data/sys/gobang/r_scores.xml").exists()) {
						final Element root = reader.parse(Gdx.files
								.local("data/sys/gobang/r_scores.xml"));
						// Score elements are found at any depth, in document order; name and
						// points are kept as strings, and points is parsed later in render.
						final Array<Element> scoreNodes = root
								.getChildrenByNameRecursively("score");
						for (int i = 0; i < scoreNodes.size; i++) {
							final Element scoreNode = scoreNodes.get(i);
							scores.add(new Pair(scoreNode.getAttribute("name"),
									scoreNode.getAttribute("points")));
						}
					}
				} catch (Exception e) {
					// A read or parse failure is only printed; pairs added before it stay, and the
					// screen still goes Active.
					e.printStackTrace();
				}

				state = StateRankState.Active;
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
		// 获取SpriteBatch
		final SpriteBatch spriteBatch = gobang.getBatch();

		// 使用白色作为底色
		spriteBatch.setColor(0.95f, 0.95f, 0.95f, 1f);
		// Drawn with the slightly grey tint set just above, in both Loading and Active.
		spriteBatch.draw(backgroundRegion, 0, 0, screenWidth, screenHeight);

		if (state != StateRankState.Loading) {
			final int buttonY;

			final int regionWidth;

			// 返回按钮
			// The button's top sits at 6/7 of the height, e.g. 1097 on a 1280 screen.
			buttonY = screenHeight * 6 / 7;
			regionWidth = buttonRegion.getRegionWidth();
			final int buttonX = screenWidth / 2 - regionWidth / 2;
			if (pressed) {
				spriteBatch.setColor(1f, 1f, 1f, 0.7f);
			} else {
				spriteBatch.setColor(1f, 1f, 1f, 1f);
			}
			spriteBatch.draw(buttonRegion, buttonX, buttonY);
			// Restores full white after the faded pressed state.
			spriteBatch.setColor(1f, 1f, 1f, 1f);

			// rangeY is a running top offset: it starts at screenHeight/27 (47 on a 1280 screen)
			// and then moves past the header, title and label row.
			int rangeY;

			// 初始化高度
			rangeY = screenHeight / 27;

			spriteBatch.setColor(1f, 1f, 1f, 1f);
			// 积分榜栏头信息.
			spriteBatch.draw(headerRegion,
					screenWidth / 2 - headerRegion.getRegionWidth() / 2, rangeY);

			// Below the header, by its height plus half the title height.
			rangeY += headerRegion.getRegionHeight()
					+ titleRegion.getRegionHeight() / 2;

			// 积分榜背景
			if (screenWidth == 480) {
				// The panel runs from rangeY down to the button's top; outside 480-wide screens it
				// stops 10 pixels short.
				spriteBatch.draw(pauseBkRegion, 0, rangeY, screenWidth,
						screenHeight * 6 / 7 - rangeY);
			} else {
				spriteBatch.draw(pauseBkRegion, 0, rangeY, screenWidth,
						screenHeight * 6 / 7 - rangeY - 10);
			}

			// 积分榜上显示的条目最大值
			int maxPers;
			// Caps the rows shown, so 720-wide screens list at most 10.
			if (screenWidth == 720) {
				maxPers = 10;
			} else if (screenWidth == 320) {
				maxPers = 5;
			} else {
				maxPers = 7;
			}

			// 积分榜标题图片
			spriteBatch.draw(titleRegion,
					screenWidth / 2 - titleRegion.getRegionWidth() / 2, rangeY);
			
			// 左右边距
			final int rangeX = screenWidth / 9;

			// 加上文字的真实高度
			if (screenWidth == 480) {
				// The label row is moved down by a share of the panel texture's own height: 1/9 on
				// 320-wide screens, else 1/7.
				rangeY += pauseBkRegion.getRegionHeight() / 7;
			} else if (screenWidth == 320) {
				rangeY += pauseBkRegion.getRegionHeight() / 9;
			} else {
				rangeY += pauseBkRegion.getRegionHeight() / 7;
			}

			// 下一条的高度
			final int heightRange = screenWidth / 9;
			// 名称
			spriteBatch.draw(leftLabel, rangeX, rangeY);
			// 分数
			spriteBatch.draw(rightLabel, screenWidth - rangeX
					- rightLabel.getRegionWidth(), rangeY);
			// Rows begin one step of screenWidth/9 (80 on 720) below the labels, and each
			// following row is one more step down.
			rangeY += heightRange;

			// 渲染所有排名人的信息
			int index;
			// The loop ends at the list end, at maxPers, or at the first zero score.
			for (index = 0; index < scores.size() && index < maxPers; index++) {
				// The first three rows fade from bright red to dull red; later rows are grey.
				if (index == 0) {
					spriteBatch.setColor(1, 0, 0, 1);
				} else if (index == 1) {
					spriteBatch.setColor(0.8f, 0.1f, 0.1f, 1);
				} else if (index == 2) {
					spriteBatch.setColor(0.6f, 0.2f, 0.2f, 1);
				} else {
					spriteBatch.setColor(0.3f, 0.3f, 0.3f, 1);
				}

				// 名字
				String szName = (String) scores.get(index).getFirst();
				// Names are cut to 15 characters, and then to 5 on 320-wide screens.
				if (szName.length() > 15) {
					szName = szName.substring(0, 15);
				}

				// 名字字数超过5个, 截取前5个字
				if (screenWidth == 320 && szName.length() > 5) {
					szName = szName.substring(0, 5);
				}

				// 依据分数获得等级
				int nGrade;
				int nScore = Integer.parseInt((String) scores.get(index).getSecond());
				// A zero score ends the listing there; if the first row is zero, index stays 0 and
				// "None" is shown.
				if (nScore == 0) {
					break;
				} else {
					nGrade = 0;
					// Walks GoBang.scoreTable's first three rows of 30 in order, adding each entry
					// times its row number plus one (weights 1, 2, 3), and stops at the first
					// running total above the score.
					for (int i = 0; i < 30 * 3; i++) {
						nGrade += GoBang.scoreTable[i / 30][i % 30]
								* ((i / 30) + 1);
						if (nGrade > nScore) {
							break;
						}
					}
				}

				// The font draws in its own colour, so it takes the row's colour from the batch.
				this.font.setColor(spriteBatch.getColor());
				// The name is drawn at the left margin and one row step lower per index.
				this.font.draw(spriteBatch, szName, rangeX, rangeY + index
						* heightRange);
				// The score is right-aligned by guessing 18.4 pixels per character, e.g. "1200" on
				// a 720-wide screen starts at 720-80-73.6 = 566.4.
				this.font.draw(spriteBatch, (String) scores.get(index)
						.getSecond(), screenWidth - rangeX
						- ((String) scores.get(index).getSecond()).length() * 18.4f,
						rangeY + index * heightRange);
			}

			// 没有排名信息
			if (index == 0) {
				// "None" is centred by guessing 18 pixels per character: 360-36 = 324 on a
				// 720-wide screen.
				font.setColor(1, 1, 1, 1);
				font.draw(spriteBatch,
						"None",
						screenWidth / 2 - "None".length() * 9,
						rangeY + index * heightRange);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.fenrorex.gobang.activity.GameState#touchDown(int, int, int, int)
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Only the left button starts a press; returning false leaves the event unconsumed.
		if (button == Input.Buttons.LEFT) {
			handleTouch();
		}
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
		if (button == Input.Buttons.LEFT) {
			// Switching happens only if the pointer was still over the button at release.
			if (pressed) {
				// 切换至主界面
				gobang.switchState("StateMenu");
			}
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		Log.e("keyDown", "keycode=" + keycode);
		// The back key clicks on press and switches to the menu on release in keyUp.
		if (keycode == Keys.BACK && gobang.isSoundEnabled()) {
			// 播放音效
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
		this.pressed = false;
		// Going back to Loading makes the next update reload, rebind and reread the score file.
		this.state = StateRankState.Loading;
	}

	/**
	 * 处理用户触碰
	 */
	private void handleTouch() {
		touchPoint.x = Gdx.input.getX();
		touchPoint.y = Gdx.input.getY();
		// Converts raw screen pixels into the camera's layout coordinates used by render.
		gobang.getCamera().unproject(touchPoint);

		// 处理返回按钮
		final int buttonY = screenHeight * 6 / 7;
		final int regionHeight = buttonRegion.getRegionHeight();
		final int regionWidth = buttonRegion.getRegionWidth();
		// The hit band spans buttonY-h/2 to buttonY+3h/2. Example: buttonY 1097, h 90 gives
		// 1052..1232.
		if (touchPoint.y >= buttonY - regionHeight / 2
			&& touchPoint.y <= buttonY - regionHeight / 2 + regionHeight * 2) {

			final int buttonX = screenWidth / 2 - regionWidth / 2;
			// Both horizontal bounds are strict, matching the drawn button's width.
			if (touchPoint.x > buttonX && touchPoint.x < screenWidth / 2 + regionWidth / 2) {
				// The sound plays only when pressed turns on, not on every drag step.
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
			pressed = false;
		}
	}
}

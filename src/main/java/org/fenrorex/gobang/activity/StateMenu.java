/*
 * Runs the game's menu screen: it picks an image set from the screen size, loads textures and
 * sounds through the shared AssetManager, and steps through the State phases. In each phase,
 * update advances stateTime and render draws the logo drop, the button slide-in, the idle menu,
 * the button slide-out or a score dialog. The touch callbacks hit-test the pointer against
 * buttonPositions to set hoverButton, and touchUp acts on that code: it toggles music or sound,
 * opens another screen by name, or starts the game. When play is pressed, a score read from a
 * local XML file decides the next step. With no score the game starts at level 0; with a score a
 * dialog offers new game (level 0) or continue (level 1). loadAssets must have queued the assets
 * before the Loading phase can finish and call bindAssets.
 */
package org.fenrorex.gobang.activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;

public final class StateMenu extends GameState {
	private TextureRegion musicOnIcon, musicOffIcon, newGameButton, dialogBackground, scoreLabel, scoreTitle, scoreUnit, resultBanner, glowRegion;
	private TextureRegion[] digits, buttonRegions, gemRegions;
	private TextureRegion soundOnIcon, soundOffIcon, continueButton;
	private Sound buttonSound, dashSound, selectSound;
	private Music bgMusic;
	/**
	 * hasSave is 1 when a saved score was found and 0 otherwise. blinkPhase flips every frame to
	 * make the ±3 px jitter. sparkleTick is the single animation clock shared by every drawSparkle
	 * call. diamondScore is -1 when no score could be read. hoverButton holds the hit-test code
	 * under the pointer, or -1 for none. previousButton keeps the last code, so the select sound
	 * plays only when the code changes.
	 */
	private int hasSave, blinkPhase, sparkleTick, diamondScore, logoSoundPlayed, hoverButton, previousButton;
	private int[] cellCache;
	private boolean playTitleSound;
	SpriteBatch spriteBatch;
	private State state;
	final private int screenWidth, screenHeight;
	private String assetPrefix;
	private int logoY;
	private TextureRegion backgroundRegion;

	private TextureRegion titleRegion = null;
	private Vector3 touchPoint;

	/**
	 * Seconds spent in the current phase. LogoIn and MenuIn share one clock, which is not reset
	 * between them, so MenuIn starts at logoDuration.
	 */
	private double stateTime;

	private double logoDuration;

	private double menuDuration;

	private double transitionDuration;

	private ArrayList<Effect> particles;
	/**
	 * Indexed by the hit-test codes that updateHoverButton returns and touchUp switches on. Codes
	 * 0–3 give the top-centre of a button, and codes 5 and 6 give the centre of an icon.
	 */
	private int[][] buttonPositions;


	/**
	 * Fixes the target resolution and the image set, loads the background at once so Loading has
	 * something to draw, and builds the button layout. Everything else comes later from loadAssets
	 * and bindAssets.
	 */
	public StateMenu(GoBang gobang) {
		super(gobang);
		playTitleSound = false;
		logoSoundPlayed= 0;
		hoverButton = -1;
		previousButton = -1;
		hasSave=0;
		cellCache = new int[82];
		diamondScore=0;
		blinkPhase=0;
		sparkleTick = 0;
		spriteBatch= this.gobang.getBatch();
		state = State.Loading;
		titleRegion = null;
		AssetManager assets = this.gobang.getAssets();
		// Only widths of 720 or 320, or 480 wide screens of height 800 or 854, keep their real
		// size. Any other screen is treated as 720x1280, so the layout below always uses one of
		// the supported image sets.
		if (Gdx.graphics.getWidth() == 720 || (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 800)
				|| (Gdx.graphics.getWidth() == 480 && Gdx.graphics.getHeight() == 854) || Gdx.graphics.getWidth() == 320) {
			screenWidth = Gdx.graphics.getWidth();
			screenHeight = Gdx.graphics.getHeight();
		}
		else {
			screenWidth = 720;
			screenHeight = 1280;
		}
		// Prepare some constants with consideration of actual screen-size
		if (screenWidth == 720) {
			assetPrefix = "data/img_720/";
			logoY = 200;
		} else {
			if (screenWidth == 320) {
				assetPrefix = "data/img_320/";
				logoY = 100;
			} else {
				assetPrefix = "data/img/";
				logoY = 150;
			}
		}
		assets.load(assetPrefix + "menu_bg.jpg", Texture.class);
		// This blocks until the background is loaded, so Loading can draw it while the remaining
		// assets stream in through update.
		assets.finishLoading();
		backgroundRegion = new TextureRegion(assets.get(assetPrefix + "menu_bg.jpg", Texture.class));
		backgroundRegion.flip(false, true);
		touchPoint = new Vector3();

		stateTime = 0;
		// Timeline in seconds: the logo drops during 0–0.6, the buttons slide in during 0.6–1.1,
		// and the slide-out and the dialog's arrival each take 0.3.
		logoDuration = 0.6;
		menuDuration = logoDuration + 0.5;
		transitionDuration = 0.3;
		logoSoundPlayed = 0;
		particles = new ArrayList<Effect>();
		for (int i = 0; i < 82; i++) {
			cellCache[i] = -1;
		}
		// Example at 720x1280: play is at (360, 704), exit at (360, 883), help at (680, 1140) and
		// rank at (600, 1140). Music is at (720−117, 45) = (603, 45) and sound at (675, 45).
		buttonPositions = new int[][] { new int[] { screenWidth / 2, (int) (screenHeight * 0.55) }, // [0] play
				new int[] { screenWidth / 2, (int) (screenHeight * 0.69) }, // [1] exit
				new int[] { screenWidth - screenWidth / 18, screenHeight * (720 + 420) / 1280 }, // [2] help
				new int[] { screenWidth - screenWidth * 3 / 18, screenHeight * (720 + 420) / 1280 }, // [3] rank
				new int[] { screenWidth - screenWidth * 5 / 18, screenHeight * (720 + 420) / 1280 },
				new int[] { screenWidth - screenWidth * 26 / 160, screenWidth * 5 / 80 }, // [5] music
				new int[] { screenWidth - screenWidth * 5 / 80, screenWidth * 5 / 80 }, // [6] sound
				new int[] { screenWidth / 2, (int) (screenHeight * 0.52) },
				new int[] { screenWidth / 2, (int) (screenHeight * 0.64) },
				new int[] { screenWidth / 2, (int) (screenHeight * 0.76) },

				new int[] { screenWidth / 10, screenHeight / 2 },
				new int[] { screenWidth * 9 / 10, screenHeight / 2 },
				new int[] { screenWidth / 2, screenHeight / 2 },
				new int[] { screenWidth / 2, screenHeight * 4 / 5 },

		};
	}

	/**
	 * Only queues the files. They load as update in the Loading phase polls the manager, and
	 * bindAssets reads them once the manager reports completion.
	 */
	@Override
	public final void loadAssets() {
		AssetManager assets = this.gobang.getAssets();
		assets.load(assetPrefix + "game_title.png", Texture.class); 
		assets.load(assetPrefix + "button_play.png", Texture.class); 
		assets.load(assetPrefix + "button_exit.png", Texture.class); 
		assets.load(assetPrefix + "btn_total.png", Texture.class); 
		assets.load(assetPrefix + "font_total.png", Texture.class); 
		assets.load(assetPrefix + "button_continue.png", Texture.class); 
		assets.load(assetPrefix + "button_newgame.png", Texture.class); 
		assets.load(assetPrefix + "game_dialog_bg.png", Texture.class); 
		assets.load(assetPrefix + "xuanguang.png", Texture.class); 
		assets.load("data/img_normal/same0.png", Texture.class);
		assets.load("data/img_normal/same1.png", Texture.class);
		assets.load("data/img_normal/same2.png", Texture.class);
		assets.load("data/img_normal/same3.png", Texture.class);
		assets.load("data/img_normal/same4.png", Texture.class);
		assets.load("data/img_normal/same5.png", Texture.class);

		assets.load("data/sound/DLButton.wav", Sound.class); 
		assets.load("data/sound/DLDash.ogg", Sound.class); 
		assets.load("data/sound/DLSelectStar.wav", Sound.class); 
		assets.load("data/sound/main.ogg", Music.class); 
	}

	/**
	 * Drops the region and sound references first, then unloads the same file list that loadAssets
	 * queued, keyed by the same prefix.
	 */
	@Override
	public final void unloadAssets() {
		titleRegion = null;
		soundOnIcon=null;
		soundOffIcon=null;
		musicOnIcon=null;
		musicOffIcon=null;
		dashSound=null;
		buttonSound=null;
		// Requires bindAssets to have run, otherwise these arrays are null.
		for (int j = 0; j < buttonRegions.length; j++) {
			buttonRegions[j] = null;
		}
		for (int j = 0; j < gemRegions.length; j++) {
			gemRegions[j] = null;
		}
		for (int j = 0; j < digits.length; j++) {
			digits[j] = null;
		}

		AssetManager assets = this.gobang.getAssets();
		assets.unload(assetPrefix + "game_title.png");
		assets.unload(assetPrefix + "button_play.png");
		assets.unload(assetPrefix + "button_exit.png");
		assets.unload(assetPrefix + "btn_total.png");
		assets.unload(assetPrefix + "font_total.png");
		assets.unload(assetPrefix + "button_continue.png");
		assets.unload(assetPrefix + "button_newgame.png");
		assets.unload(assetPrefix + "game_dialog_bg.png");
		assets.unload(assetPrefix + "xuanguang.png"); 
		assets.unload("data/img_normal/same0.png");
		assets.unload("data/img_normal/same1.png");
		assets.unload("data/img_normal/same2.png");
		assets.unload("data/img_normal/same3.png");
		assets.unload("data/img_normal/same4.png");
		assets.unload("data/img_normal/same5.png");
		assets.unload("data/sound/DLButton.wav");
		assets.unload("data/sound/DLDash.ogg");
		assets.unload("data/sound/DLSelectStar.wav");
		assets.unload("data/sound/main.ogg");
	}

	/**
	 * Cuts regions out of the loaded textures, starts the looping music when it is enabled, and
	 * makes this screen the input processor. The sheet offsets are in 720-wide pixels and are
	 * scaled to the active image set. Every region is flipped vertically to match the flipped
	 * background, except glowRegion.
	 */
	@Override
	public final void bindAssets() {
		AssetManager assets = this.gobang.getAssets();
		// The scale matches the image set: 0.5 for 320-wide screens and 2/3 for 480-wide screens.
		// For example, a 70 px cell becomes (int)(70*0.6666667) = 46 px in the 480 set.
		float scaleXdp = 1;
		if (this.screenWidth == 320) {
			scaleXdp = 0.5f;
		} else {
			if (this.screenWidth == 480) {
				scaleXdp = 0.6666667f;
			} else {
				scaleXdp = 1;
			}
		}
		titleRegion = new TextureRegion(assets.get(assetPrefix + "game_title.png", Texture.class));
		titleRegion.flip(false, true);
		gemRegions = new TextureRegion[6];
		for (int i = 0; i < 6; i++) {
			gemRegions[i] = new TextureRegion(assets.get("data/img_normal/same" + i + ".png", Texture.class));
			gemRegions[i].flip(false, true);
		}
		glowRegion = new TextureRegion(assets.get(assetPrefix + "xuanguang.png", Texture.class));

		buttonRegions = new TextureRegion[4];
		buttonRegions[0] = new TextureRegion(assets.get(assetPrefix + "button_play.png", Texture.class));
		buttonRegions[1] = new TextureRegion(assets.get(assetPrefix + "button_exit.png", Texture.class));
		// btn_total holds 70 px square cells in a row starting at y=70. Help and rank are taken
		// from the cells at x=350 and x=420.
		for (int i = 0; i < 2; i++) {
			buttonRegions[2 + i] = new TextureRegion(assets.get(assetPrefix + "btn_total.png", Texture.class), (int) ((350 + i * 70) * scaleXdp), (int) (70 * scaleXdp),
					(int) (70 * scaleXdp), (int) (70 * scaleXdp));
		}
		for (int i = 0; i < 4; i++) {
			buttonRegions[i].flip(false, true);
		}
		// The sound and music icons come from the same row at x=70, 140, 210 and 280: sound on,
		// sound off, music on, music off.
		soundOnIcon = new TextureRegion(assets.get(assetPrefix + "btn_total.png", Texture.class), (int) (70 * scaleXdp), (int) (70 * scaleXdp), (int) (70 * scaleXdp), (int) (70 * scaleXdp));
		soundOffIcon = new TextureRegion(assets.get(assetPrefix + "btn_total.png", Texture.class), (int) (140 * scaleXdp), (int) (70 * scaleXdp), (int) (70 * scaleXdp),
				(int) (70 * scaleXdp));
		musicOnIcon = new TextureRegion(assets.get(assetPrefix + "btn_total.png", Texture.class), (int) (210 * scaleXdp), (int) (70 * scaleXdp), (int) (70 * scaleXdp),
				(int) (70 * scaleXdp));
		musicOffIcon = new TextureRegion(assets.get(assetPrefix + "btn_total.png", Texture.class), (int) (280 * scaleXdp), (int) (70 * scaleXdp), (int) (70 * scaleXdp),
				(int) (70 * scaleXdp));

		soundOnIcon.flip(false, true);
		soundOffIcon.flip(false, true);
		musicOnIcon.flip(false, true);
		musicOffIcon.flip(false, true);
		// Digit i is the 32x48 cell at x=i*32 on the row at y=476 of font_total, so digits[i]
		// draws the numeral i.
		digits = new TextureRegion[10];
		for (int i = 0; i < 10; i++) {
			digits[i] = new TextureRegion(assets.get(assetPrefix + "font_total.png", Texture.class), (int) (scaleXdp * i * 32), (int) (476 * scaleXdp), (int) (32 * scaleXdp),
					(int) (48 * scaleXdp));
			digits[i].flip(false, true);
		}
		continueButton = new TextureRegion(assets.get(assetPrefix + "button_continue.png", Texture.class));
		newGameButton = new TextureRegion(assets.get(assetPrefix + "button_newgame.png", Texture.class));
		dialogBackground = new TextureRegion(assets.get(assetPrefix + "game_dialog_bg.png", Texture.class));
		scoreLabel = new TextureRegion(assets.get(assetPrefix + "font_total.png", Texture.class), 0, 0, (int) (88 * scaleXdp), (int) (52 * scaleXdp));
		resultBanner = new TextureRegion(assets.get(assetPrefix + "font_total.png", Texture.class), (int) (244 * scaleXdp), (int) (296 * scaleXdp), (int) (330 * scaleXdp), (int) (60 * scaleXdp));
		scoreTitle = new TextureRegion(assets.get(assetPrefix + "font_total.png", Texture.class), (int) (130 * scaleXdp), (int) (60 * scaleXdp), (int) (90 * scaleXdp), (int) (52 * scaleXdp));
		scoreUnit = new TextureRegion(assets.get(assetPrefix + "font_total.png", Texture.class), (int) (210 * scaleXdp), (int) (120 * scaleXdp), (int) (25 * scaleXdp), (int) (52 * scaleXdp));
		scoreUnit.flip(false, true);
		continueButton.flip(false, true);
		newGameButton.flip(false, true);
		dialogBackground.flip(false, true);
		scoreLabel.flip(false, true);
		resultBanner.flip(false, true);
		scoreTitle.flip(false, true);
		bgMusic = assets.get("data/sound/main.ogg", Music.class);
		dashSound = assets.get("data/sound/DLDash.ogg", Sound.class);
		buttonSound = assets.get("data/sound/DLButton.wav", Sound.class);
		selectSound = assets.get("data/sound/DLSelectStar.wav", Sound.class);
		// With music on, the loop plays and musicOnIcon is shown.
		if (!bgMusic.isPlaying() && this.gobang.isMusicEnabled()) {
			bgMusic.setLooping(true);
			bgMusic.play();
		}
		Gdx.input.setInputProcessor(this);
	}

	/**
	 * Advances the phase machine by delta seconds. Loading polls the asset manager and binds once
	 * all assets are loaded. LogoIn and MenuIn run on timers. Menuout and Continue depend on
	 * hasSave, which touchUp sets.
	 */
	@Override
	public final void update(double delta) {
		switch (state) {
		case Loading: {
			if (this.gobang.getAssets().update()) {
				bindAssets();
				state = State.LogoIn;
			}
			break;
		}
		case LogoIn: {
			this.stateTime += delta;
			if (stateTime >= logoDuration) {
				state = State.MenuIn;
			}
			break;
		}
		case MenuIn: {
			this.stateTime += delta;
			if (stateTime >= menuDuration) {
				state = State.Active;
			}
			break;
		}
		// Waits 0.3 s while render slides the buttons apart. With a save, it resets the clock,
		// plays the dash sound and opens the dialog. Without one, it starts the game at level 0.
		case Menuout: {
			this.stateTime += delta;
			if (hasSave == 1&& stateTime >= transitionDuration) {
				state = State.Continue;
				stateTime = 0;
				if (this.gobang.isSoundEnabled()) {
					dashSound.play();
				}
			} else {
				if (hasSave == 0 && stateTime >= transitionDuration) {
					state = State.LogoIn;
					this.gobang.setLevel(0);
					this.gobang.switchState("StateGame");
				}
			}
			break;
		}
		// The clock stops just past 0.6 s, so render stays in its final, still panel position
		// after the shake.
		case Continue: {
			if (stateTime <= transitionDuration * 2) {
				stateTime += delta;
			}
			break;
		}
		}
	}

	/**
	 * Draws the current phase. The background, the toggle icons and the particles are drawn here
	 * for every phase except Loading and Continue; Continue draws them itself so it can dim them.
	 */
	@Override
	public final void render() {
		spriteBatch.setColor(1, 1, 1, 1);
		if (state == State.Loading) {
			spriteBatch.draw(backgroundRegion, 0, 0, this.screenWidth, this.screenHeight);
		} else {
			if(state != State.Continue){
				spriteBatch.draw(backgroundRegion, 0, 0, this.screenWidth, this.screenHeight);
				drawToggleButtons();
				updateParticles();
			}
			// Keeps the music in step with the flag: music that is playing while disabled is
			// stopped on the next frame.
			if (!gobang.isMusicEnabled() && bgMusic!=null&&bgMusic.isPlaying()) {
				bgMusic.stop();
			}
			float stateX, stateY, stateAlpha;
			switch (state) {
			case LogoIn: {
				stateX = (screenWidth - titleRegion.getRegionWidth()) / 2;
				// fade in while sliding down
				float scaleY = (float) (logoY / ((logoDuration - 0.1)*(logoDuration - 0.1)*100));
				if (stateTime <= logoDuration - 0.1) {
					stateAlpha = (float) (stateTime / logoDuration); 
					spriteBatch.setColor(1, 1, 1, stateAlpha);
					stateY = (float) (stateTime*stateTime/0.01 * scaleY-60);
				}else{
					// Once the logo has landed, logoSoundPlayed makes the dash play only once. It
					// also arms playTitleSound for the MenuIn phase.
					if (logoSoundPlayed<=0) {
						if (this.gobang.isSoundEnabled()) {
							dashSound.play();
						}
						logoSoundPlayed=1;
						playTitleSound = true;
					}
					stateAlpha = 1.0f; 
					spriteBatch.setColor(1, 1, 1, stateAlpha);
					stateY = logoY-60;
					// After landing, the logo alternates 3 px above and below its resting y on
					// each frame.
					if (blinkPhase>0) {
						stateY += 3;
						blinkPhase = 0;
					}else {
						stateY -= 3;
						blinkPhase=1;
					}
				}
				spriteBatch.draw(titleRegion, stateX, stateY);
				spriteBatch.setColor(1, 1, 1, 1);
				break;
			}
			case MenuIn: {
				// This is screenWidth/18. localStateTime reaches 0.3 at menuDuration-0.2, and
				// 0.3²/0.01 = 9, so each button slides exactly screenWidth/2.
				float scaleY = buttonPositions[0][0] / 9.0f;
				double localStateTime = (stateTime - logoDuration);
				int dy ;
				spriteBatch.draw(titleRegion, (screenWidth - titleRegion.getRegionWidth()) / 2, logoY-60);
				if (stateTime <= menuDuration - 0.2) {
					spriteBatch.draw(buttonRegions[1], (float)( (localStateTime * localStateTime / 0.01) * scaleY - buttonRegions[0].getRegionWidth()), buttonPositions[1][1], buttonRegions[0].getRegionWidth(), buttonRegions[0].getRegionHeight());
					spriteBatch.draw(buttonRegions[0], (float) (screenWidth - (localStateTime * localStateTime / 0.01) * scaleY), buttonPositions[0][1]);
					// This equals (stateTime − 0.6)/0.3, so help and rank fade from 0 to full
					// opacity over the slide. Values below 0 are clamped.
					stateAlpha =  (float) ((0.3f- (float) ((menuDuration - 0.2 - stateTime))) / 0.3f);
					if(stateAlpha<0)
						stateAlpha = 0;
					spriteBatch.setColor(1, 1, 1, stateAlpha);
					spriteBatch.draw(buttonRegions[2], buttonPositions[2][0]- buttonRegions[2].getRegionWidth()/2, buttonPositions[2][1]);
					spriteBatch.draw(buttonRegions[3], buttonPositions[3][0]- buttonRegions[3].getRegionWidth()/2, buttonPositions[3][1]);
					spriteBatch.setColor(1, 1, 1, 1);
				} else {
					// Once the slide ends, play and exit jitter horizontally in opposite
					// directions by 3 px each frame.
					if (blinkPhase>0) {
						dy = 3;
						blinkPhase = 0;
					}else {
						dy = -3;
						blinkPhase=1;
					}
					spriteBatch.draw(buttonRegions[0], (screenWidth - buttonRegions[0].getRegionWidth() * 1.0f) / 2.0f - dy, buttonPositions[0][1], buttonRegions[0].getRegionWidth(), buttonRegions[0].getRegionHeight());
					spriteBatch.draw(buttonRegions[1], (screenWidth - buttonRegions[0].getRegionWidth() * 1.0f) / 2.0f + dy, buttonPositions[1][1], buttonRegions[0].getRegionWidth(), buttonRegions[0].getRegionHeight());
					// Plays the button sound once, on the first settled frame, consuming the flag
					// that LogoIn set.
					if (playTitleSound&&this.gobang.isSoundEnabled()) {
						playTitleSound=false;
						selectSound.stop();
						buttonSound.play();
					}
					for (int i = 2; i < 4; i++) {
						spriteBatch.draw(buttonRegions[i], buttonPositions[i][0]- buttonRegions[i].getRegionWidth()/2, buttonPositions[i][1]);
					}
				}
				break;
			}
			// The button under the pointer is drawn at 1.2 times its size, kept centred on the
			// same spot, and at 0.7 alpha.
			case Active: {
				float scaleXY = 1.0f;
				int offsetY = 0;

				spriteBatch.draw(titleRegion, (screenWidth - titleRegion.getRegionWidth()) / 2, logoY-60);
				drawMenuButtons();
				for (int i = 0; i < 2; i++) {
					if (hoverButton == i) {
						spriteBatch.setColor(1, 1, 1, 0.7f);
						scaleXY= 1.2f;
					} else {
						spriteBatch.setColor(1, 1, 1, 1);
						scaleXY= 1.0f;
					}
					spriteBatch.draw(buttonRegions[i], (screenWidth - buttonRegions[i].getRegionWidth() * scaleXY) / 2, buttonPositions[i][1] - (scaleXY - 1) / 2f * buttonRegions[i].getRegionHeight(), buttonRegions[i].getRegionWidth() * scaleXY, scaleXY * buttonRegions[i].getRegionHeight());
				}
				// Three glows share sparkleTick, so the clock advances 3 per frame in this phase.
				// The yellow one sits in the upper area. The two white ones sit 50 px right of the
				// play button's centre, and the second lags 390 degrees behind the first.
				drawSparkle(screenWidth * 2/5 , screenHeight/5, 3, 1, 0, 1);
				offsetY = buttonRegions[0].getRegionHeight() / 2;
				int offsetX = 50;
				// sparkle
				drawSparkle(buttonPositions[0][0] + offsetX, buttonPositions[0][1] + offsetY,2,2,0,0);
				drawSparkle(buttonPositions[0][0] + offsetX, buttonPositions[0][1] + offsetY,1,2,390,0);
				spriteBatch.setColor(1, 1, 1, 1);
				break;
			}
			case Menuout: {
				// The buttons move apart by t²/0.1 times the screen width. At t = 0.3 this is 0.9
				// of the width, which is 648 px at 720.
				double elapsed = stateTime;
				spriteBatch.draw(titleRegion, (screenWidth - titleRegion.getRegionWidth()) / 2, logoY-60);
				drawMenuButtons();
				int prev = screenWidth/2-buttonRegions[0].getRegionWidth()/2;
				spriteBatch.draw(buttonRegions[1], (float) (prev - elapsed * elapsed / 0.1f * screenWidth), buttonPositions[1][1]);
				spriteBatch.draw(buttonRegions[0], (float) (prev + elapsed * elapsed / 0.1f * screenWidth), buttonPositions[0][1]);
				break;
			}
			case Continue: {
				// Dim the menu behind the score panel.
				stateAlpha = (float) (1- stateTime/ (transitionDuration*4));
				spriteBatch.setColor(stateAlpha, stateAlpha, stateAlpha, 1);
				spriteBatch.draw(backgroundRegion, 0, 0, this.screenWidth, this.screenHeight);
				drawToggleButtons();
				drawMenuButtons();
				spriteBatch.draw(titleRegion, (screenWidth - titleRegion.getRegionWidth()) / 2, logoY-60);
				spriteBatch.setColor(1, 1, 1, 1);
				updateParticles();
				// Score-panel shows out now.
				if (stateTime <= transitionDuration ) {
					// The panel falls with a quadratic ease from 9 times (5/8 width) above its
					// rest position. At 720 width it starts at 450 − 9*450 = −3600 and reaches 450
					// at t = 0.3. The 320 set rests at 3/8 width instead.
					double remaining = transitionDuration - stateTime;
					int panelY;
					if (screenWidth == 320) {
						panelY = (int) (screenWidth * 3 / 8 - remaining * (screenWidth * 5 / 8 * remaining) / 0.01);
					} else {
						panelY = (int) (screenWidth * 5 / 8 - remaining * (screenWidth * 5 / 8 * remaining) / 0.01);
					}
					drawScorePanel(panelY);
				} else {
					if (stateTime <= transitionDuration * 2) {
						// small shake after the panel has arrived
						double shake = (transitionDuration - stateTime) / 0.01;
						int off = ((int) (5 * shake) % 3 - 1) * 3;
						if (screenWidth == 320) {
							drawScorePanel(screenWidth * 3 / 8- off);
						} else {
							drawScorePanel(screenWidth * 5 / 8- off);
						}
					} else {
						if (screenWidth == 320) {
							drawScorePanel(screenWidth * 3 / 8);
						} else {
							drawScorePanel(screenWidth * 5 / 8);
						}
					}
				}
				break;
			}
			}
			spriteBatch.setColor(1, 1, 1, 1);
		}
	}
	
	/**
	 * Draws the score panel from its top y. The button placement here must stay in step with the
	 * Continue hit test in updateHoverButton.
	 */
	private void drawScorePanel(int top) {
		spriteBatch.setColor(1, 1, 1, 1);
		int stateX = screenWidth / 2-dialogBackground.getRegionWidth()/2;
		int stateY = top;
		spriteBatch.draw(dialogBackground, stateX, stateY);
		stateX = screenWidth/2-resultBanner.getRegionWidth()/2;
		// Layout from the top: the banner sits 4/3 of its own height below the top, the score row
		// sits 3 banner heights lower, and the buttons sit at 2/3 of the dialog height.
		stateY += (resultBanner.getRegionHeight()*4/3);
		spriteBatch.draw(resultBanner, stateX, stateY);
		stateY+=  resultBanner.getRegionHeight()*3;
		String scoreStr= diamondScore+"";
		// The label, the unit and the digits are measured together so the whole row is centred.
		// For example, a score of 125 adds three digit widths to the total.
		stateX = screenWidth / 2 - (scoreLabel.getRegionWidth() + scoreStr.length()*digits[0].getRegionWidth()+ scoreUnit.getRegionWidth())/2;
		spriteBatch.draw(scoreLabel, stateX, stateY);
		stateX += scoreLabel.getRegionWidth();
		spriteBatch.draw(scoreUnit, stateX, stateY);
		stateX += scoreUnit.getRegionWidth();
		int digit;
		for (int i = 0; i < scoreStr.length(); i++) {
			// Any character that is not a digit, such as the minus sign of a negative score, is
			// drawn as 0.
			digit = scoreStr.charAt(i)- '0';
			if (digit>9||digit<0) {
				digit=0;
			}
			spriteBatch.draw(digits[digit], stateX, stateY+0);
			stateX += digits[digit].getRegionWidth() ;
		}
		// New game's left edge is 9/8 of its width left of centre. Continue starts 5/4 of a button
		// width further right.
		stateX = screenWidth/2-newGameButton.getRegionWidth()*9/8;
		stateY = top + dialogBackground.getRegionHeight() * 2/3 ;
		// A hovered button grows by a tenth of its size on each side, so it is drawn at 12/10
		// scale around the same centre.
		if (hoverButton==8) {
			spriteBatch.setColor(1, 1, 1, 0.7f);
			spriteBatch.draw(newGameButton, stateX - newGameButton.getRegionWidth() / 10, stateY - newGameButton.getRegionHeight() / 10, newGameButton.getRegionWidth() * 12 / 10, newGameButton.getRegionHeight() * 12 / 10);
		}else {
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.draw(newGameButton, stateX, stateY);
		}
		stateX +=  continueButton.getRegionWidth()*5/4;
		if (hoverButton==9) {
			spriteBatch.setColor(1, 1, 1, 0.7f);
			spriteBatch.draw(continueButton, stateX - continueButton.getRegionWidth() / 10, stateY - continueButton.getRegionHeight() / 10, continueButton.getRegionWidth() * 12 / 10, continueButton.getRegionHeight() * 12 / 10);
		}else {
			spriteBatch.setColor(1, 1, 1, 1);
			spriteBatch.draw(continueButton, stateX, stateY);
		}
		spriteBatch.setColor(1, 1, 1, 1);
	}

	/**
	 * Draws one glow that rotates and grows from zero to full size and back. rate multiplies the
	 * glow's base size, velocity is degrees per tick, and shiftDegree delays the start. color 1 is
	 * yellow, 2 is orange and anything else is white.
	 */
	private void drawSparkle(int centerX, int centerY , int rate, int velocity, int shiftDegree, int color) {
		int size = glowRegion.getRegionWidth() * rate;
		// The tick wraps at 540. Because every call increments it, one frame advances it by the
		// number of glows drawn.
		sparkleTick++;
		if (sparkleTick >= 360 * 3 / 2) {
			sparkleTick = 0;
		}
		if (color==1) {
			spriteBatch.setColor(Color.YELLOW);
		}else {
			if (color==2) {
				spriteBatch.setColor(Color.ORANGE);
			}else {
				spriteBatch.setColor(1, 1, 1, 1);
			}
		}
		float mid = 180;
		float deg = sparkleTick * velocity - shiftDegree;
		// Size peaks at deg = 180. For example, at deg = 90 the glow is half size. The glow is
		// drawn only while 0 ≤ deg < 360. With velocity 2 and shift 390, that means ticks 195–374.
		float localSize = size * (1 - (Math.abs(deg - mid) / mid));
		if (deg >= 0 && deg < 360) {
			spriteBatch.draw(glowRegion, (int) (centerX - localSize / 2), (int) (centerY - localSize / 2), (int) localSize / 2, (int) localSize / 2, (int) localSize, (int) localSize, 1f, 1f, deg);
		}
		spriteBatch.setColor(1, 1, 1, 1);
	}
	
	/**
	 * Draws help and rank, codes 2 and 3, from their top-centre positions.
	 */
	private void drawMenuButtons() {
		float scaleXY = 1.0f;
		for (int i = 2; i < 4; i++) {
			// In Continue, the scale stays at 1 and the colour is left alone, so the buttons keep
			// the dim tint that render set and show no hover.
			if (state != State.Continue) {
				if (hoverButton == i) {
					spriteBatch.setColor(1, 1, 1, 0.7f);
					scaleXY = 1.2f;
				} else {
					spriteBatch.setColor(1, 1, 1, 1);
					scaleXY = 1.0f;
				}
			}
			spriteBatch.draw(buttonRegions[i], buttonPositions[i][0] - buttonRegions[2].getRegionWidth()*scaleXY/2, buttonPositions[i][1] - (scaleXY - 1) / 2f * buttonRegions[i].getRegionHeight(), buttonRegions[i].getRegionWidth() * scaleXY, buttonRegions[i].getRegionHeight() * scaleXY);
		}
	}
	
	/**
	 * Centres the sound and music icons on codes 6 and 5, choosing the on or off image from the
	 * flags. Outside Continue, a hovered icon is drawn at half alpha. In Continue, the caller's
	 * dim tint is kept.
	 */
	private void drawToggleButtons() {
		int offset = soundOnIcon.getRegionWidth()/2;
		if (state != State.Continue) {
			if (hoverButton==6) {
				spriteBatch.setColor(1, 1, 1, 0.5f);
			}else {
				spriteBatch.setColor(1, 1, 1, 1);
			}
			if (gobang.isSoundEnabled()) {
				spriteBatch.draw(soundOnIcon, buttonPositions[6][0]-offset, buttonPositions[6][1]-offset);
			}else {
				spriteBatch.draw(soundOffIcon, buttonPositions[6][0]-offset, buttonPositions[6][1]-offset);
			}
			if (hoverButton==5) {
				spriteBatch.setColor(1, 1, 1, 0.5f);
			}else {
				spriteBatch.setColor(1, 1, 1, 1);
			}
			if (gobang.isMusicEnabled()) {
				spriteBatch.draw(musicOnIcon, buttonPositions[5][0]-offset, buttonPositions[5][1]-offset);
			}else {
				spriteBatch.draw(musicOffIcon, buttonPositions[5][0]-offset, buttonPositions[5][1]-offset);
			}
			spriteBatch.setColor(1, 1, 1, 1);
		} else {
			if (gobang.isSoundEnabled()) {
				spriteBatch.draw(soundOnIcon, buttonPositions[6][0]-offset, buttonPositions[6][1]-offset);
			}else {
				spriteBatch.draw(soundOffIcon, buttonPositions[6][0]-offset, buttonPositions[6][1]-offset);
			}
			if (gobang.isMusicEnabled()) {
				spriteBatch.draw(musicOnIcon, buttonPositions[5][0]-offset, buttonPositions[5][1]-offset);
			}else {
				spriteBatch.draw(musicOffIcon, buttonPositions[5][0]-offset, buttonPositions[5][1]-offset);
			}
		}
	}
	
	/**
	 * Spawns, moves and draws up to 15 gem particles. It is called once per frame from render.
	 */
	private void updateParticles() {
		if (particles.size() < 15) {
			// 5 of the 101 possible values exceed 95, so there is about a 5% chance per frame of
			// spawning at the lower-left point. Otherwise, about 2% of frames spawn at the
			// upper-right point. At 720x1280 these points are (87, 832) and (576, 256).
			if (MathUtils.random(0, 100) > 95) {
				int x = screenWidth * 58 / 480;
				int y = screenHeight * 520 / 800;
				int velX = MathUtils.random(-20, 20);
				int velY = MathUtils.random(-30, 30);
				int gem = MathUtils.random(0, 5);
				int life = MathUtils.random(200, 1000);

				Effect particle = new Effect(x, y, velX, velY, gem, life, 0.0);
				particles.add(particle);
			} else if (MathUtils.random(0, 100) > 98) {
				int x = screenWidth * 8 / 10;
				int y = screenHeight * 2 / 10;
				int velX = MathUtils.random(-30, 30);
				int velY = MathUtils.random(-20, 20);
				int gem = MathUtils.random(0, 5);
				int life = MathUtils.random(200, 1000);

				Effect particle = new Effect(x, y, velX, velY, gem, life, 0.0);
				particles.add(particle);
			}
		}
		// The loop runs backwards, so removing a dead particle does not skip the next one. Each
		// frame nudges the velocity at random and moves the particle by a tenth of its velocity.
		// Life counts down in frames.
		for (int i = particles.size() - 1; i >= 0; i--) {
			particles.get(i).velX -= MathUtils.random(-5, 5);
			particles.get(i).velY -= MathUtils.random(-3, 3);
			particles.get(i).x -= particles.get(i).velX / 10;
			particles.get(i).y -= particles.get(i).velY / 10;
			particles.get(i).life--;
			if (particles.get(i).life <= 0) {
				particles.remove(i);
				continue;
			}
			// The particle's frame value is clamped into the six gem regions.
			int idx = particles.get(i).frame;
			if (idx >= 6 || idx < 0) {
				idx = 0;
			}
			spriteBatch.draw(gemRegions[idx], particles.get(i).x, particles.get(i).y);
		}

	}
	
	/**
	 * Only the left button updates the hover. A sound plays when the pointer lands on a different
	 * button. Returning false leaves the event unconsumed.
	 */
	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (button==Buttons.LEFT) {
			updateHoverButton();
			if (previousButton!=hoverButton) {
				if (hoverButton!=-1&&gobang.isSoundEnabled()) {
					selectSound.play();
				}
			}
			previousButton = hoverButton;
		}
		return false;
	}
	
	/**
	 * Same hover tracking as touchDown, for any pointer, so dragging across buttons highlights and
	 * clicks each one.
	 */
	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		updateHoverButton();
		if (previousButton!=hoverButton) {
			if (hoverButton!=-1&&gobang.isSoundEnabled()) {
				selectSound.play();
			}
		}
		previousButton = hoverButton;
		return false;
	}
	
	/**
	 * Acts on the code under the pointer at release, not the one where the press began, then
	 * clears the hover. Codes 4 and 7 match no case and do nothing.
	 */
	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		updateHoverButton();
		switch (hoverButton) {
		case -1:
			break;
		case 0: {
			// Sets hasSave, which decides in update whether Menuout ends in the dialog or in the
			// game.
			if (!loadSavedScore()) {
				hasSave=0;
			}else {
				hasSave=1;
			}
			state = State.Menuout;
			this.stateTime = 0;
			hoverButton = -1;
			playTitleSound = true;
			break;
		}
		case 1: {
			this.gobang.switchState("StateQuit");
			break;
		}
		case 2: {
			state = State.LogoIn;
			this.stateTime = 0;
			this.gobang.switchState("StateHelp");
			hoverButton = -1;
			break;
		}
		case 3: {
			state = State.LogoIn;
			this.stateTime = 0;
			this.gobang.switchState("StateRank");
			hoverButton = -1;
			break;
		}
		// Toggles the flag and then starts or stops the loop right away, rather than waiting for
		// render's check.
		case 5: {
			this.gobang.setMusicEnabled(!this.gobang.isMusicEnabled());
			if (this.gobang.isMusicEnabled()) {
				bgMusic.setLooping(true);
				bgMusic.play();
			} else {
				bgMusic.stop();
			}
			break;
		}
		case 6: {
			this.gobang.setSoundEnabled(!this.gobang.isSoundEnabled());
			break;
		}
		// Codes 8 and 9 only come from the dialog. New game starts the game at level 0 and
		// continue at level 1.
		case 8: {
			state = State.LogoIn;
			this.gobang.setLevel(0);
			this.gobang.switchState("StateGame");
			break;
		}
		case 9: {
			state = State.LogoIn;
			this.gobang.setLevel(1);
			this.gobang.switchState("StateGame");
			break;
		}
		default:
			break;
		}
		previousButton = hoverButton;
		hoverButton = -1;
		return false;
	}

	/**
	 * Back quits from the idle menu. From the dialog it replays the menu from the logo drop. In
	 * any other phase it is ignored.
	 */
	@Override
	public final boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			if (state == State.Active) {
				this.gobang.switchState("StateQuit");
			} else {
				// back from the continue dialog to the menu
				if (state == State.Continue) {
					state = State.LogoIn;
					this.stateTime = 0;
					hasSave = 1;
					hoverButton = -1;
					playTitleSound = true;
				}
			}
		}
		return false;
	}
	
	@Override
	public final boolean keyUp(int keycode) {
		if (keycode == Keys.POWER) {
			// The flag is cleared as well, so the music is not restarted by the next
			// bindAssets.
			bgMusic.stop();
			this.gobang.setMusicEnabled(false);
		}
		return false;
	}
	
	@Override
	public final void reset() {
		// Back to Loading: update re-runs bindAssets once the assets report loaded, which also
		// re-registers input.
		state = State.Loading;
		hoverButton = -1;
		logoSoundPlayed = 0;
		stateTime = 0;
	}
	
	/**
	 * Maps the current pointer to a hit-test code, stores it in hoverButton and returns it. In the
	 * Loading, LogoIn and MenuIn phases the result is −1.
	 */
	private int updateHoverButton() {
		int buttonY, regWidth = 0, regHeight = 0;
		int retVal = -1;
		// Converts the pointer from window coordinates into the camera's world coordinates, which
		// the layout uses.
		touchPoint.x = Gdx.input.getX();
		touchPoint.y = Gdx.input.getY();
		this.gobang.getCamera().unproject(touchPoint);
		// During Menuout, hoverButton is left untouched, and −1 is returned.
		if (state != State.Menuout) {
			if (state == State.Active) {
				for (int i = 0; i < 7; i++) {
					if (i < 2) {
						regWidth = buttonRegions[i].getRegionWidth();
						regHeight = buttonRegions[i].getRegionHeight();
					} else {
						if (i < 4) {
							// Help and rank use a square box the size of their 1.2× hover image.
							regWidth = regHeight = (int) (buttonRegions[i].getRegionWidth() * 1.2f);
						} else {
							if (i < 7) {
								// Codes 4 to 6 use a fixed 50x50 box centred on their point,
								// as drawToggleButtons centres icons 5 and 6.
								regWidth = 50;
								regHeight = 50;
							}
						}
					}
					// The first code whose box contains the point wins. For codes 0–3, the stored
					// y is the top edge, so the box is moved down by half its height. Codes 4–6
					// are centred on their point.
					if (Math.abs(touchPoint.x - buttonPositions[i][0]) < regWidth / 2 && Math.abs(touchPoint.y - buttonPositions[i][1] - (i < 4 ? regHeight / 2 : 0)) < regHeight / 2) {
						retVal = i;
						break;
					}
				}
			} else {
				// Recomputes drawScorePanel's button placement for the resting panel. The 320 set
				// rests w/4 higher, because 5/8 − 3/8 = 1/4.
				if (state == State.Continue) {
					regWidth = newGameButton.getRegionWidth();
					regHeight = newGameButton.getRegionHeight() * 2 / 3;
					// The vertical box is ±regHeight around a line placed regHeight below the
					// buttons' top. That makes the box cover from 0 to 4/3 of the button height.
					buttonY = (screenWidth * 5 / 8 + dialogBackground.getRegionHeight() * 2 / 3 + regHeight);
					int newGameX = screenWidth/2-regWidth*9/8+regWidth/2;
					if (screenWidth == 320) {
						buttonY -= screenWidth / 4;
					}
					if (Math.abs(touchPoint.y - buttonY) < regHeight) {
						retVal = (Math.abs(touchPoint.x - newGameX) < regWidth / 2) ? 8 : -1;
						// This is checked after new game, so a point inside both boxes yields 9.
						if (Math.abs(touchPoint.x - newGameX-regWidth*5/4) < regWidth / 2) {
							retVal = 9;
						}
					}
				}
			}
			hoverButton = retVal;
		}
		return retVal;
	}
	
	/**
	 * Looks for the first "score" element anywhere in the local diamond.xml and parses its "grid"
	 * attribute into diamondScore. It returns true only when a value other than −1 was read. A
	 * missing file, a missing element or any exception leaves −1, and the exception is printed.
	 */
	private boolean loadSavedScore() {
		final XmlReader xmlReader = new XmlReader();
		XmlReader.Element rootElement;
		Array<XmlReader.Element> children;
		XmlReader.Element child;
		diamondScore = -1;
		try {
			if (Gdx.files.local("data/sys/gobang/diamond.xml").exists()) {
				rootElement = xmlReader.parse(Gdx.files.local("data/sys/gobang/diamond.xml"));
				children = rootElement.getChildrenByNameRecursively("score");
				if (children.size > 0) {
					child = children.get(0);
					diamondScore = Integer.parseInt(child.getAttribute("grid"));
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return diamondScore!=-1;
	}

	/**
	 * Order of the screen phases as driven by update; Continue is reached only from Menuout or
	 * left through keyDown.
	 */
	public enum State {
		Loading, LogoIn, MenuIn, Active, Menuout, Continue;
	}
}

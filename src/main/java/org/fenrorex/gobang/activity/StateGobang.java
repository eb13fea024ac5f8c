/*
 * Android entry activity. It lays the libGDX game view over the whole screen and pins an empty ad
 * area at the bottom centre. It passes itself to GoBang as the ToggleListener, so every state
 * switch ends in onChanged, which hands the show-or-hide flag to VisibilityHandler as message 1 or
 * 0.
 */
package org.fenrorex.gobang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * 游戏入口. Hosts the game view with the ad area below it.
 */
public class StateGobang extends AndroidApplication implements ToggleListener {
	/**
	 * 广告区域
	 */
	LinearLayout adContainer;
	private VisibilityHandler visibilityHandler;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		visibilityHandler = new VisibilityHandler(this);

		final RelativeLayout layout = new RelativeLayout(this);
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// initializeForView returns the game view instead of setting it as the content, so it can
		// share the RelativeLayout with the ad area.
		final View gameView = initializeForView(new GoBang(this), config);
		layout.addView(gameView);

		adContainer = new LinearLayout(this);
		final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The ad area is added after the game view, so it is drawn on top of it.
		layout.addView(adContainer, adParams);

		setContentView(layout);
	}

	@Override
	public void onChanged(final boolean isChecked) {
		// Called from the GL thread, so the view is changed on the UI thread.
		visibilityHandler.sendEmptyMessage(isChecked ? 1 : 0);
	}
}

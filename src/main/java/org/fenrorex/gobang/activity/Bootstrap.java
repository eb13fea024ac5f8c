/*
 * Creates the local data folder that StateGame writes its save file and rank list into.
 */
package org.fenrorex.gobang.activity;

import com.badlogic.gdx.Gdx;

/**
 * 本地存储的准备.
 */
final class Bootstrap {
	private Bootstrap() {
	}

	/**
	 * Makes sure the local folder for the save and the rank list exists.
	 */
	static void initialize() {
		Gdx.files.local("data/sys/gobang/").mkdirs();
	}
}

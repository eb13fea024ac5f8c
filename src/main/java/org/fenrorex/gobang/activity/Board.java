/*
 * Holds a 9 by 9 grid of cells; generate resets every cell to empty and then gives up to five
 * randomly chosen empty cells a random type from 1 to 7.
 */
package org.fenrorex.gobang.activity;

import com.badlogic.gdx.math.MathUtils;

/**
 * 游戏面板. 表示面板上每一格的状态.
 */
public final class Board {
	/**
	 * 游戏面板格子
	 */
	private Cell[][] cells;

	/**
	 * 构造方法
	 */
	public Board() {
		// Cells stay null until generate runs, so cellAt returns null before then even for
		// in-range coordinates.
		this.cells = new Cell[9][9];
	}

	/**
	 * 获得面板上指定格子的状态
	 * 
	 * @param x
	 *            X轴
	 * @param y
	 *            Y轴
	 * @return 面板格子
	 */
	public Cell cellAt(final int x, final int y) {
		if (x >= 0 && x < 9 && y >= 0 && y < 9) {
			return this.cells[x][y];
		}
		return null;
	}

	/**
	 * 随机选取格子着上颜色.
	 */
	public void generate() {
		int x, y;
		System.out.println("### Generating...");
		// 初始化
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				this.cells[i][j] = new Cell();
				this.cells[i][j].state = 0;
				this.cells[i][j].setType(0);
				this.cells[i][j].flag = 0;
			}
		}

		// 将5个格子涂上颜色
		int placed = 0, misses = 0;
		do {
			x = MathUtils.random(0, 8);
			y = MathUtils.random(0, 8);
			if (this.cells[x][y].getType() == 0) {
				this.cells[x][y].setType(MathUtils.random(1, 7));
				placed++;
			} else {
				misses++;
			}

			// 防止死循环
			if (misses > 9 * 9) {
				// Stops after more than 81 picks land on cells already typed, leaving fewer than
				// five placed.
				return;
			}
		} while (placed < 5);
	}
}

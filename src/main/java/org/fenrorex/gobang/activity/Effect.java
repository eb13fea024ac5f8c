/*
 * Holds one floating gem particle: its position, velocity, image index, remaining frames and time.
 * The constructor takes integer position and velocity and stores them as floats, so later steps
 * can move the particle by fractions of a pixel.
 */
package org.fenrorex.gobang.activity;

/**
 * 菜单上飘动的宝石粒子.
 */
final class Effect {
	/**
	 * 位置和速度
	 */
	float x, y, velX, velY;
	/**
	 * 宝石图片序号
	 */
	int frame;
	/**
	 * 剩余帧数
	 */
	int life;
	/**
	 * 粒子时间
	 */
	double time;

	Effect(final int x, final int y, final int velX, final int velY, final int frame, final int life, final double time) {
		this.x = x;
		this.y = y;
		this.velX = velX;
		this.velY = velY;
		this.frame = frame;
		this.life = life;
		this.time = time;
	}
}

/*
 * Cuts a snapshot into a grid of square cells and makes one particle per cell, colored by the
 * cell's center pixel. Each particle starts at its cell center in field coordinates. It moves
 * along a displacement that points away from the bound's center, scaled by a random factor, plus a
 * downward fall. draw places the particle on that path for a given animation fraction.
 */
package com.gartavan.aiyou.ui.view.pbombview.factory;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

/**
 * 把一个 View 的截图切成小方块，每块变成一个向外飞散、下落并淡出的圆点。
 */
public class ExplodeParticleFactory {

	/** 方块边长，dp */
	private static final int PARTICLE_SIZE_DP = 6;

	/**
	 * @param bitmap View 的截图
	 * @param bound  截图在 ExplosionField 里的位置
	 */
	public Particle[] generateParticles(Bitmap bitmap, Rect bound) {
		// The cell side is 6 dp in pixels, at least 2. At density 3 that is 18 px, so a 180 x 90
		// bitmap gives 10 columns, 5 rows and 50 particles. Columns and rows are at least 1, so a
		// bitmap thinner than one cell still yields a particle.
		int size = Math.max(2, Math.round(PARTICLE_SIZE_DP * Resources.getSystem().getDisplayMetrics().density));
		int columns = Math.max(1, bitmap.getWidth() / size);
		int rows = Math.max(1, bitmap.getHeight() / size);
		float centerX = bound.exactCenterX();
		float centerY = bound.exactCenterY();
		Random random = new Random();

		Particle[] particles = new Particle[rows * columns];
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				// Clamping keeps the sample point inside the bitmap when one cell is larger than
				// the bitmap.
				int px = Math.min(column * size + size / 2, bitmap.getWidth() - 1);
				int py = Math.min(row * size + size / 2, bitmap.getHeight() - 1);
				float x = bound.left + px;
				float y = bound.top + py;
				// 离中心越远飞得越远，再加一点随机
				float speed = 0.5f + random.nextFloat() * 1.5f;
				// The horizontal move adds a random offset of up to an eighth of the width either
				// way. The vertical move subtracts up to a quarter of the height, so particles
				// tend to rise at first. The fall is half the height plus one cell.
				particles[row * columns + column] = new Particle(bitmap.getPixel(px, py), x, y, size / 2f,
						(x - centerX) * speed + (random.nextFloat() - 0.5f) * bound.width() / 4f,
						(y - centerY) * speed - random.nextFloat() * bound.height() / 4f,
						bound.height() / 2f + size);
			}
		}
		return particles;
	}

	public static class Particle {
		private final int color;
		private final float startX;
		private final float startY;
		private final float radius;
		private final float moveX;
		private final float moveY;
		private final float fall;

		Particle(int color, float startX, float startY, float radius, float moveX, float moveY, float fall) {
			this.color = color;
			this.startX = startX;
			this.startY = startY;
			this.radius = radius;
			this.moveX = moveX;
			this.moveY = moveY;
			this.fall = fall;
		}

		/**
		 * @param fraction 动画进度 0..1：位移 moveX/moveY 加下落 fall，透明度和大小随之减小
		 */
		public void draw(Canvas canvas, Paint paint, float fraction) {
			paint.setColor(color);
			// The color's own alpha is scaled down linearly and reaches 0 at fraction 1.
			paint.setAlpha((int) (Color.alpha(color) * (1f - fraction)));
			// The fall term grows with the square of the fraction, like gravity: at 0.5 only a
			// quarter of the fall applies, and at 1 all of it. The radius shrinks to half by the
			// end.
			canvas.drawCircle(startX + moveX * fraction, startY + moveY * fraction + fall * fraction * fraction,
					radius * (1f - fraction / 2f), paint);
		}
	}
}

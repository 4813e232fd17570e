/*
 * Covers the activity's content area with a full-size view and turns any view into a particle
 * burst drawn on that view. explode takes a snapshot of the target view and passes it, with the
 * view's rectangle in this view's coordinates, to the particle factory. It then starts a
 * one-second animator that runs from 0 to 1. Every animator frame invalidates the field, and
 * onDraw draws each running explosion's particles at that explosion's current fraction. When an
 * animator ends, its explosion is removed from the list.
 */
package com.gartavan.aiyou.ui.view.pbombview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gartavan.aiyou.ui.view.pbombview.factory.ExplodeParticleFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在 Activity 内容上的透明层：explode(view) 把 view 截图炸成粒子，隐藏 view，粒子飞散淡出。
 */
public class ExplosionField extends View {

	private static final long DURATION = 1000;

	private final ExplodeParticleFactory mParticleFactory;
	private final List<Explosion> mExplosions = new ArrayList<Explosion>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * @param context 要盖住的 Activity，本 View 加在它的内容区上面
	 */
	public ExplosionField(Context context, ExplodeParticleFactory particleFactory) {
		super(context);
		mParticleFactory = particleFactory;
		// The context must be an Activity or the cast fails. The field is added as the last child
		// of the content frame, so it fills that frame and draws above the existing content.
		ViewGroup rootView = (ViewGroup) ((Activity) context).findViewById(Window.ID_ANDROID_CONTENT);
		rootView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void explode(View view) {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			int[] viewLocation = new int[2];
			int[] fieldLocation = new int[2];
			view.getLocationInWindow(viewLocation);
			getLocationInWindow(fieldLocation);
			// Subtracting the field's own window position converts window coordinates to field
			// coordinates. For example, a view at (100, 300) with the field at (0, 75) gives left
			// 100 and top 225.
			int left = viewLocation[0] - fieldLocation[0];
			int top = viewLocation[1] - fieldLocation[1];
			Rect bound = new Rect(left, top, left + view.getWidth(), top + view.getHeight());

			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			final Explosion explosion = new Explosion(mParticleFactory.generateParticles(bitmap, bound));
			// Particles keep only sampled colors, so the bitmap can be freed right after they are
			// generated.
			bitmap.recycle();

			explosion.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					invalidate();
				}
			});
			explosion.animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Removing the explosion at its end stops onDraw from reading a finished
					// animator. The extra invalidate clears the last frame.
					mExplosions.remove(explosion);
					invalidate();
				}
			});
			mExplosions.add(explosion);
			explosion.animator.start();
		}
		// 粒子代替了 view
		view.setVisibility(View.GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Explosion explosion : mExplosions) {
			// The animator is built with ofFloat, so its value is a boxed Float, 0 at the start
			// and 1 at the end.
			float fraction = (Float) explosion.animator.getAnimatedValue();
			for (ExplodeParticleFactory.Particle particle : explosion.particles) {
				particle.draw(canvas, mPaint, fraction);
			}
		}
	}

	private static class Explosion {
		final ExplodeParticleFactory.Particle[] particles;
		/**
		 * Each explosion owns its animator, so several explosions can run at once, each with its
		 * own fraction.
		 */
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);

		Explosion(ExplodeParticleFactory.Particle[] particles) {
			this.particles = particles;
		}
	}
}

/*
 * Runs a repeating rotation on one ImageView that can be switched on and off without cutting a
 * cycle short. currentAnimState records whether rotation is wanted, and isAnimStop records whether
 * no cycle is running. The end listener restarts the animation for as long as rotation is wanted.
 * setAnimImage loads the animation and sets the view, and nothing starts until it has been called
 * with a non-null view.
 */
package com.gartavan.aiyou.model;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.gartavan.aiyou.AppContext;
import com.gartavan.aiyou.R;

import java.io.Serializable;

public class MicMemberItemAnim implements Serializable {

    private static final long serialVersionUID = 1L;

    private Animation top_animation;
    private Boolean isAnimStop = true;
    private Boolean currentAnimState = false;
    private ImageView headImage;

    public void setAnimImage( ImageView imageView ){
        this.initAnimLintener();
        // A null view keeps any image set earlier.
        if ( null != imageView ) {
            this.headImage = imageView;
        }
    }

    public void startSwintAnim() {
        this.currentAnimState = true;
        // Starts only between cycles. During a cycle, the end listener reads the new flag instead,
        // so the animation is not restarted halfway.
        if ( this.isAnimStop && null != headImage ) {
            headImage.startAnimation( top_animation );
        }
    }

    public void stopSwintAnim() {
        // The running cycle still plays to its end, where the listener sees the cleared flag and
        // cancels instead of restarting.
        this.currentAnimState = false;
    }

    public void initAnimLintener() {
        // Loaded once and reused, so repeated setAnimImage calls keep a single listener.
        if ( null == this.top_animation ) {
            this.top_animation = AnimationUtils.loadAnimation( AppContext.getInstance().getApplication(), R.anim.top_rotate );
            top_animation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation ) {
                    isAnimStop = false;
                }

                @Override
                public void onAnimationRepeat( Animation animation ) {
                }

                @Override
                public void onAnimationEnd( Animation animation ) {
                    isAnimStop = true;
                    if ( currentAnimState ) {
                        headImage.startAnimation( top_animation );
                    } else {
                        top_animation.cancel();
                    }
                }
            } );
        }
    }
}

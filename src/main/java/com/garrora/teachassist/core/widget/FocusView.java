/*
 * Shows a focus indicator that pulses, switches to a finished icon and then fades out. On its
 * first call, beginFocus builds a 500 ms scale set: its start makes the view visible, and its end
 * swaps the icon and starts a 500 ms alpha fade. The fade's end restores the focusing icon and
 * clears isFocusing. Later calls cancel whichever of the two animations is running and restart the
 * scale set, reusing the same animator objects. onDestroy cancels and drops the scale set, so a
 * later beginFocus rebuilds it.
 */
package com.garrora.teachassist.core.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.garrora.teachassist.core.R;

public class FocusView extends AppCompatImageView {

    /**
     * Created lazily by the first beginFocus and reused afterwards; null again after onDestroy.
     */
    private AnimatorSet animSet;
    private boolean isFocusing = false;
    /**
     * Fade-out created in the scale set's end listener on its first run and kept afterwards.
     */
    private ObjectAnimator fadeInOut;

    public FocusView(Context context) {
        super(context);
        init();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try {
            setImageResource(R.drawable.correction_icon_focusing);
            // Starts fully transparent so nothing shows until a scale run begins.
            setAlpha(0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFinishRes() {
        try {
            setImageResource(R.drawable.correction_icon_focus_finish);
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reSet() {
        try {
            setImageResource(R.drawable.correction_icon_focusing);
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void beginFocus() {
        isFocusing = true;
        if (animSet == null) {
            // Both axes jump to 1.2, overshoot to 1.3, then settle at 1.0 under the set's shared
            // 500 ms linear timing.
            ObjectAnimator animScaleX = ObjectAnimator.ofFloat(this, "scaleX",
                    new float[]{1.2f, 1.3f, 1.0f});
            ObjectAnimator animScaleY = ObjectAnimator.ofFloat(this, "scaleY",
                    new float[]{1.2f, 1.3f, 1.0f});
            animSet = new AnimatorSet();
            animSet.play(animScaleX).with(animScaleY);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(500);
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                    setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setFinishRes();

                    if (fadeInOut == null) {
                        fadeInOut =
                                ObjectAnimator.ofFloat(FocusView.this, "alpha", new float[]{1.0f, 0f});
                        fadeInOut.setDuration(500);
                        fadeInOut.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                reSet();
                                isFocusing = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }
                    fadeInOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        } else {
            // Cancelling the scale set still fires its onAnimationEnd, which starts the fade. The
            // check below then cancels that fade, and the fade's end listener restores the
            // focusing icon before the restart.
            if (animSet.isRunning()) {
                animSet.cancel();
            }

            if (fadeInOut != null && fadeInOut.isRunning()) {
                fadeInOut.cancel();
            }
        }
        // The cancelled fade cleared the flag; the new run is focusing again.
        isFocusing = true;
        animSet.start();
    }

    public void onDestroy() {
        if (animSet != null) {
            try {
                animSet.cancel();
                animSet.removeAllListeners();
                animSet = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True from beginFocus until the fade-out's end listener runs.
     */
    public boolean isFocusing() {
        return isFocusing;
    }
}

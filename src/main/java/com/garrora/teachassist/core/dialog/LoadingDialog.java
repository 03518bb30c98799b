/*
 * Full-screen loading dialog whose layout shows an ImageView running a frame animation.
 * createDialog must run before show, because show looks up ivLoading in the content view that
 * createDialog sets. show starts the animation after the window appears, and dismiss stops it and
 * clears the background, so each show loads a fresh animation drawable. Failures in show and
 * dismiss are logged, not thrown.
 */
package com.garrora.teachassist.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garrora.teachassist.core.R;
import com.garrora.teachassist.core.utils.Logger;

import java.lang.reflect.Field;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.popupDialog);
    }

    /**
     * Shorthand for a dialog that the back key can cancel.
     */
    public void createDialog() {
        createDialog(true);
    }

    public void createDialog(boolean cancelable) {
        setContentView(R.layout.common_layout_loading);
        setCancelable(cancelable);
        // Touching outside never cancels, whatever the cancelable argument is; only the back key
        // follows it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            try {
                // Reflection on the platform's internal decor view sets its semi-transparent
                // status bar colour, so the translucent status bar draws no scrim. Where that
                // class or field does not exist, the exception is logged and the dialog keeps
                // working.
                Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
        }
    }

    @Override
    public void show() {
        try {
            // A second show while visible returns early, so the animation is not restarted.
            if (isShowing()) {
                return;
            }
            super.show();
            ImageView ivLoading = findViewById(R.id.ivLoading);
            // The background is set again on every show because dismiss sets it to null.
            ivLoading.setBackgroundResource(R.drawable.common_anim_loading);
            Drawable drawable = ivLoading.getBackground();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } catch (Exception e) {
            Logger.e("Exception:" + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        try {
            ImageView ivLoading = findViewById(R.id.ivLoading);
            Drawable drawable = ivLoading.getBackground();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ivLoading.setBackground(null);
            }
        } catch (Exception e) {
            Logger.e("Exception:" + e.getMessage());
        }

    }
}

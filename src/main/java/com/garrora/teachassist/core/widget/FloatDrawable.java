/*
 * Draws a frame made of a rounded rectangle stroke with a bitmap at each of its four corners.
 * setBounds(Rect) grows the requested rectangle by half of offset on every side, and draw shrinks
 * the stored bounds by the same amount. The stroke therefore lands on the rectangle the caller
 * asked for, while the corner bitmaps have room to overhang it. getBorderWidth and getBorderHeight
 * report that total growth so callers can size around it.
 */
package com.garrora.teachassist.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garrora.teachassist.core.R;
import com.garrora.teachassist.core.utils.DeviceUtils;

public class FloatDrawable extends Drawable {


    private final Bitmap mBitmap_lefttop;//左上角
    private final Bitmap mBitmap_righttop;//右上角
    private final Bitmap mBitmap_leftunder; //左下角
    private final Bitmap mBitmap_rightunder;//右下角
    private final Paint mBitmapPaint;       // 绘制图片的画笔
    private final Paint mLinePaint;         //  矩形画笔
    /**
     * Total extra size in px added across both sides of each axis; half of it goes on each side.
     */
    private final int offset;
    private final int strokeW;
    /**
     * Taken from the top-left bitmap only, and used for both the horizontal and the vertical
     * placement of all four corners.
     */
    final private int bitmapW;//图片宽高
    final private int radius;


    public FloatDrawable(Context context) {
        offset = DeviceUtils.INSTANCE.dip2px(context, 50);
        mLinePaint = new Paint();
        mLinePaint.setARGB(200, 50, 50, 50);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        // setColor replaces the whole ARGB value set above, so the outline ends up opaque white.
        mLinePaint.setColor(Color.WHITE);
        mBitmapPaint = new Paint();
        mBitmap_lefttop = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_left_top);//左上角
        mBitmap_righttop = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_right_top);//右上角
        mBitmap_leftunder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_left_under);//左下角
        mBitmap_rightunder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_right_under);//右下角
        strokeW = DeviceUtils.INSTANCE.dip2px(context, 3);
        bitmapW = mBitmap_lefttop.getWidth();
        radius = DeviceUtils.INSTANCE.dip2px(context, 6);
    }

    public int getBorderWidth() {
        return offset;
    }

    public int getBorderHeight() {
        return offset;
    }

    @Override
    public void draw(Canvas canvas) {
        int left = getBounds().left;
        int top = getBounds().top;
        int right = getBounds().right;
        int bottom = getBounds().bottom;
        // Undoes the setBounds expansion. With offset 100 px, setBounds(Rect(200,300,600,700))
        // stores (150,250,650,750), and this line yields (200,300,600,700) again.
        Rect rect = new Rect(left + offset / 2, top + offset / 2, right - offset / 2, bottom - offset / 2);
        canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius, radius, mLinePaint);
        // Each corner bitmap is pushed strokeW outward past the rectangle's edge. The right and
        // bottom ones are also moved back by bitmapW, so they end strokeW beyond the edge.
        int left_x = rect.left - strokeW;//左侧x
        int right_x = rect.right - bitmapW + strokeW;//右侧x
        int top_y = rect.top - strokeW;//上侧y
        int bottom_y = rect.bottom - bitmapW + strokeW;//下侧y
        if (mBitmap_lefttop != null) {
            canvas.drawBitmap(mBitmap_lefttop, left_x, top_y, mBitmapPaint);
        }
        if (mBitmap_righttop != null) {
            canvas.drawBitmap(mBitmap_righttop, right_x, top_y, mBitmapPaint);
        }
        if (mBitmap_leftunder != null) {
            canvas.drawBitmap(mBitmap_leftunder, left_x, bottom_y, mBitmapPaint);
        }
        if (mBitmap_rightunder != null) {
            canvas.drawBitmap(mBitmap_rightunder, right_x, bottom_y, mBitmapPaint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void setBounds(Rect bounds) {
        // Adds half of offset per side, matching the inset that draw applies.
        super.setBounds(new Rect(bounds.left - offset / 2, bounds.top - offset / 2, bounds.right + offset / 2, bounds.bottom + offset / 2));
    }
}

/*
 * Overlay view that draws guides across its whole measured area. LINE style draws a rule-of-thirds
 * grid, RECT style draws one rounded rectangle whose margins depend on the stored orientation, and
 * NONE style draws nothing. changeStyle stores the style and orientation and requests a redraw,
 * and onDraw reads both on every draw.
 */
package com.garrora.teachassist.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrora.teachassist.core.utils.DeviceUtils;

public class ReferenceLine extends View {
    private Paint mLinePaint;
    private Paint rectStrokePaint;
    private Style curStyle = Style.LINE;
    /**
     * drawRect compares this only against 0 and 180; any other value takes the second layout.
     */
    private int curOrientation = 0;
    private float rectRadius;

    public enum Style {
        /**
         * 绘制九宫格
         */
        LINE,
        /**
         * 绘制 矩形
         */
        RECT,
        /**
         * 不展示
         */
        NONE
    }

    public ReferenceLine(Context context) {
        super(context);
        init();
    }

    public ReferenceLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReferenceLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.parseColor("#ffffffff"));
        mLinePaint.setStrokeWidth(1);

        rectRadius = DeviceUtils.INSTANCE.dip2px(getContext(), 15);

        rectStrokePaint = new Paint();
        rectStrokePaint.setStyle(Paint.Style.STROKE);
        rectStrokePaint.setAntiAlias(true);
        rectStrokePaint.setColor(Color.WHITE);
        rectStrokePaint.setStrokeWidth(DeviceUtils.INSTANCE.dip2px(getContext(), 1.5f));
    }

    public void changeStyle(Style style, int orientation) {
        // Returning early on an unchanged pair avoids a needless redraw.
        if (curStyle == style && curOrientation == orientation)
            return;
        this.curStyle = style;
        this.curOrientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (curStyle == Style.LINE) {
            drawLine(width, height, canvas);
        } else if (curStyle == Style.RECT) {
            drawRect(width, height, curOrientation, canvas);
        }

    }

    private void drawRect(int width, int height, int orientation, Canvas canvas) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // For 0 or 180, the rectangle is a band 204 dp tall, centred vertically, with 7 dp side
        // margins. For example, a height of 1920 px and a 612 px band give top 654 and bottom
        // 1266.
        if (orientation == 0 || orientation == 180) {
            left = DeviceUtils.INSTANCE.dip2px(getContext(), 7f);
            int rectH = DeviceUtils.INSTANCE.dip2px(getContext(), 204f);
            top = (height - rectH) / 2;
            bottom = (height + rectH) / 2;
            right = width - left;
        } else {
            // Any other orientation uses 86 dp side margins, 58 dp from the top and 146 dp from
            // the bottom.
            left = DeviceUtils.INSTANCE.dip2px(getContext(), 86f);
            int bottomMargin = DeviceUtils.INSTANCE.dip2px(getContext(), 146f);
            right = width - left;
            top = DeviceUtils.INSTANCE.dip2px(getContext(), 58);
            bottom = height - bottomMargin;
        }
        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rectF, rectRadius, rectRadius, rectStrokePaint);
    }

    private void drawLine(int width, int height, Canvas canvas) {
        // Thirds come from integer division; with a width of 1080 the vertical lines fall at 360
        // and 720.
        int wPadding = width / 3;
        int count = 0;
        int hPadding = height / 3;

        int wSplit = wPadding;
        // The count cap stops after two lines, so the far edge is not drawn when the width divides
        // evenly. It also ends the loop when the width is under 3 and wPadding is 0.
        while (wSplit < width && count < 2) {
            canvas.drawLine(wSplit, 0, wSplit, height, mLinePaint);
            wSplit += wPadding;
            count++;
        }

        count = 0;
        int hSplit = hPadding;
        while (hSplit < height && count < 2) {
            canvas.drawLine(0, hSplit, width, hSplit, mLinePaint);
            hSplit += hPadding;
            count++;
        }
    }
}

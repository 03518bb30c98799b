/*
 * Shows a drawable scaled to the measured width and lets the user drag a rectangular crop box over
 * it, then cuts that box out as a bitmap. On finger down, getTouch sorts the touch point into a
 * corner, side, inside or outside zone. Move events then either resize the box through the adjust
 * methods, which clamp each side, or shift the whole box. mDrawableFloat is the shared state:
 * touch handling writes it, configureBounds hands it to mFloatDrawable for drawing, checkBounds
 * pulls it back inside the image on finger up, and getCropImage reads it. Calling setDrawable or
 * setCropRect sets isFirst, so the next draw resets the box from cropRect; the dimming overlay and
 * frame are drawn only while cropRect is non-null.
 */
package com.garrora.teachassist.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrora.teachassist.core.utils.DeviceUtils;
import com.garrora.teachassist.core.utils.Logger;

public class CropImageView extends View {

    protected Context mContext;
    protected Drawable mDrawable;
    protected FloatDrawable mFloatDrawable;
    private float mLastX = 0, mLastY = 0;//避免ACTION_POINTER_DOWN或者ACTION_POINTER_UP误触发
    private final int STATUS_SINGLE = 1;//支持单点操作
    /**
     * Pointer state: 1 with one finger, 2 on the first event with several fingers, 3 on later
     * ones; ACTION_MOVE does nothing unless this is back at STATUS_SINGLE.
     */
    private int mStatus = STATUS_SINGLE;

    /**
     * Zone codes returned by getTouch and held in currentEdge; each picks which sides of
     * mDrawableFloat an ACTION_MOVE changes, while EDGE_MOVE_OUT and EDGE_NONE change nothing.
     */
    private final int EDGE_LT = 1;
    private final int EDGE_RT = 2;
    private final int EDGE_LB = 3;
    private final int EDGE_RB = 4;
    private final int EDGE_MOVE_IN = 5;
    private final int EDGE_MOVE_OUT = 6;
    private final int EDGE_NONE = 7;
    private final int EDGE_LEFT = 8;
    private final int EDGE_TOP = 9;
    private final int EDGE_RIGHT = 10;
    private final int EDGE_BOTTOM = 11;

    /**
     * Set on ACTION_DOWN and reset to EDGE_NONE on ACTION_POINTER_UP, so the finger left on screen
     * no longer resizes after a second finger lifts.
     */
    public int currentEdge = EDGE_NONE;

    protected Rect mDrawableSrc = new Rect();//原点相对坐标
    protected Rect mDrawableDst = new Rect();//相对于容器的坐标
    /**
     * Kept ordered by Rect.sort() after every move, so left <= right and top <= bottom whenever it
     * is read.
     */
    public Rect mDrawableFloat = new Rect();//相对于容器的坐标
    /**
     * True until configureBounds has copied cropRect into mDrawableFloat; setDrawable and
     * setCropRect set it again.
     */
    protected boolean isFirst = true;
    /**
     * Taken from mDrawableFloat on ACTION_DOWN, while getTouch tests mFloatDrawable's bounds from
     * the last draw; a whole-box move needs both to agree.
     */
    private boolean isTouchInSquare = true;

    /**
     * Side-length limits in pixels, filled in by init from dp values, so the same box sizes look
     * alike on screens of different density.
     */
    private int MIN_CROP_LENGTH_PX = 0;
    /**
     * Largest ratio of long side to short side allowed while the short side is under LIMIT_WIDTH.
     */
    private final int MAX_SCALE = 20;
    private int LIMIT_WIDTH = 0;//裁剪框宽度或者高度小于此数值时，限制放大
    private int MAX_CROP_LENGTH_PX = 0;

    /**
     * Starting crop box supplied by the caller; while it is null, onDraw shows only the image with
     * no overlay or frame.
     */
    private Rect cropRect;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int bgColor;
    private int radius;
    private Paint mPaint;

    private void init(Context context) {
        mContext = context;
        // dp converted to px once here; at density 2, for example, 24 dp gives a 48 px minimum
        // side.
        MIN_CROP_LENGTH_PX = DeviceUtils.INSTANCE.dip2px(context, 24f);
        LIMIT_WIDTH = DeviceUtils.INSTANCE.dip2px(context, 30f);
        MAX_CROP_LENGTH_PX = DeviceUtils.INSTANCE.dip2px(context, 4096f);
        Logger.d("MIN_CROP_LENGTH_PX:" + MIN_CROP_LENGTH_PX + " LIMIT_WIDTH:" + LIMIT_WIDTH + " MAX_CROP_LENGTH_PX:" + MAX_CROP_LENGTH_PX);

        try {
            // A failure to switch the layer type is only printed, so construction carries on.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFloatDrawable = new FloatDrawable(context);

        initPaint();
    }

    private void initPaint() {
        // Translucent black painted over the whole view outside the crop box.
        bgColor = Color.parseColor("#a0000000");
        radius = DeviceUtils.INSTANCE.dip2px(mContext, 6f);

        mPaint = new Paint();
        // With DST_OUT, drawing a shape removes the destination wherever the paint is opaque, so
        // the round rect cuts a clear window in the dim layer.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * requestLayout is needed because onMeasure sizes the view from the drawable; isEditFloat is
     * cleared so edits to the previous image are not reported.
     */
    public void setDrawable(Drawable drawable) {
        this.mDrawable = drawable;
        isFirst = true;
        isEditFloat = false;
        requestLayout();
        invalidate();
    }

    /**
     * The rect is applied on the next draw by configureBounds, which copies its values, so later
     * changes to the caller's rect have effect only after isFirst is set again.
     */
    public void setCropRect(Rect rect) {
        this.cropRect = rect;
        isFirst = true;
        invalidate();
    }

    /**
     * Always returns true, so the view receives the whole gesture from down to up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getPointerCount() > 1) {
            if (mStatus == STATUS_SINGLE) {
                mStatus = 2/* STATUS_MULTI */;
            } else if (mStatus == 2) {
                mStatus = 3/* STATUS_MULTI2 */;
            }
        } else {
            // On going back to one finger, the last point is reset to the current one, so the
            // first single-finger move does not jump by the gap between fingers.
            if (mStatus == 2 || mStatus == 3) {
                mLastX = event.getX();
                mLastY = event.getY();
            }
            mStatus = STATUS_SINGLE;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mLastX = event.getX();
                mLastY = event.getY();
                // The zone is fixed for the whole gesture: dragging from a corner keeps resizing
                // that corner even after the finger leaves it.
                currentEdge = getTouch((int) mLastX, (int) mLastY);
                isTouchInSquare = mDrawableFloat.contains((int) event.getX(), (int) event.getY());
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Only a whole-box move can leave the image, so the box is pushed back inside when
                // the finger lifts.
                checkBounds();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                currentEdge = EDGE_NONE;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mStatus == STATUS_SINGLE) {
                    // Deltas are truncated to whole pixels and the last point is saved as a float.
                    int singleRelatedvX = (int) (event.getX() - mLastX);
                    int singleRelatedvY = (int) (event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    // A zero delta means nothing to redraw.
                    if (singleRelatedvX == 0 && singleRelatedvY == 0) {
                        break;
                    }
                    switch (currentEdge) {
                        case EDGE_LT:
                            // Both adjust calls read the box before set() runs, so each side is
                            // limited against the other side's old position.
                            mDrawableFloat.set(adjustLeft(singleRelatedvX), adjustTop(singleRelatedvY), mDrawableFloat.right, mDrawableFloat.bottom);
                            isEditFloat = true;
                            break;
                        case EDGE_RT:
                            mDrawableFloat.set(mDrawableFloat.left, adjustTop(singleRelatedvY), adjustRight(singleRelatedvX), mDrawableFloat.bottom);
                            isEditFloat = true;
                            break;
                        case EDGE_LB:
                            mDrawableFloat.set(adjustLeft(singleRelatedvX), mDrawableFloat.top, mDrawableFloat.right, adjustBottom(singleRelatedvY));
                            isEditFloat = true;
                            break;
                        case EDGE_RB:
                            mDrawableFloat.set(mDrawableFloat.left, mDrawableFloat.top, adjustRight(singleRelatedvX), adjustBottom(singleRelatedvY));
                            isEditFloat = true;
                            break;
                        case EDGE_MOVE_IN:
                            if (isTouchInSquare) {
                                // No clamping while moving; checkBounds on ACTION_UP brings the
                                // box back inside the image.
                                mDrawableFloat.offset(singleRelatedvX, singleRelatedvY);
                            }
                            break;
                        case EDGE_LEFT:
                            mDrawableFloat.set(adjustLeft(singleRelatedvX), mDrawableFloat.top, mDrawableFloat.right, mDrawableFloat.bottom);
                            isEditFloat = true;
                            break;
                        case EDGE_TOP:
                            mDrawableFloat.set(mDrawableFloat.left, adjustTop(singleRelatedvY), mDrawableFloat.right, mDrawableFloat.bottom);
                            isEditFloat = true;
                            break;
                        case EDGE_RIGHT:
                            mDrawableFloat.set(mDrawableFloat.left, mDrawableFloat.top, adjustRight(singleRelatedvX), mDrawableFloat.bottom);
                            isEditFloat = true;
                            break;
                        case EDGE_BOTTOM:
                            mDrawableFloat.set(mDrawableFloat.left, mDrawableFloat.top, mDrawableFloat.right, adjustBottom(singleRelatedvY));
                            isEditFloat = true;
                            break;
                        default:
                            break;
                    }
                    // Keeps the box ordered for getTouch, drawing and cropping.
                    mDrawableFloat.sort();
                    invalidate();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Limits are applied in order: view edge, minimum width, maximum width, then the aspect cap,
     * and each later step wins. For example, with right 100, left 60, MIN_CROP_LENGTH_PX 24 and a
     * drag of +30, left becomes 90, then the minimum width moves it back to 76.
     */
    private int adjustLeft(int singleRelatedvX) {

        int height = mDrawableFloat.height();//选择区域的高
        int left = mDrawableFloat.left + singleRelatedvX;
        // If the minimum-width step runs after this, it can still move left below 0.
        if (left < 0) {
            left = 0;
        }
        if (mDrawableFloat.right - left < MIN_CROP_LENGTH_PX) {
            left = mDrawableFloat.right - MIN_CROP_LENGTH_PX;
        }
        if (mDrawableFloat.right - left > MAX_CROP_LENGTH_PX) {
            left = mDrawableFloat.right - MAX_CROP_LENGTH_PX;
        }

        // When the box is thinner than LIMIT_WIDTH, its width may not exceed MAX_SCALE times its
        // height. A 20 px tall box caps at 20 * 20 = 400 px wide.
        if (height < LIMIT_WIDTH) {//选择区域的高
            int tempWidth = mDrawableFloat.right - left;

            int amplifyWidth = height * MAX_SCALE;
            if(tempWidth > amplifyWidth) { //选择区域的长
                left = mDrawableFloat.right - amplifyWidth;
            }
        }
        return left;
    }

    /**
     * Mirror of adjustLeft for the top side: view edge, minimum, maximum, then height capped at
     * MAX_SCALE times the width while the width is under LIMIT_WIDTH. For example, a 10 px wide
     * box can be at most 200 px tall.
     */
    private int adjustTop(int singleRelatedvY) {
        int width = mDrawableFloat.width();
        int top = mDrawableFloat.top + singleRelatedvY;
        if (top < 0) {
            top = 0;
        }
        if (mDrawableFloat.bottom - top < MIN_CROP_LENGTH_PX) {
            top = mDrawableFloat.bottom - MIN_CROP_LENGTH_PX;
        }
        if (mDrawableFloat.bottom - top > MAX_CROP_LENGTH_PX) {
            top = mDrawableFloat.bottom - MAX_CROP_LENGTH_PX;
        }
        if (width < LIMIT_WIDTH) {
            int tempHeight = mDrawableFloat.bottom - top;

            int amplifyWidth = width * MAX_SCALE;
            if(tempHeight > amplifyWidth) {
                top = mDrawableFloat.bottom - amplifyWidth;
            }
        }
        return top;
    }

    /**
     * Like adjustLeft, but clamps at the view's own width instead of 0 and keeps left fixed.
     */
    private int adjustRight(int singleRelatedvX) {

        int height = mDrawableFloat.height();
        int right = mDrawableFloat.right + singleRelatedvX;
        if (right > getWidth()) {
            right = getWidth();
        }
        if (right - mDrawableFloat.left < MIN_CROP_LENGTH_PX) {
            right = mDrawableFloat.left + MIN_CROP_LENGTH_PX;
        }
        if (right - mDrawableFloat.left > MAX_CROP_LENGTH_PX) {
            right = mDrawableFloat.left + MAX_CROP_LENGTH_PX;
        }

        if (height < LIMIT_WIDTH) {
            int tempWidth = right - mDrawableFloat.left;
            int amplifyWidth = height * MAX_SCALE;

            if(tempWidth > amplifyWidth) {
                right = mDrawableFloat.left + amplifyWidth;
            }
        }
        return right;
    }

    /**
     * Like adjustTop, but clamps at the view's height and keeps top fixed. For example, with top
     * 50 and a 10 px wide box, bottom stops at 250.
     */
    private int adjustBottom(int singleRelatedvY) {
        int width = mDrawableFloat.width();
        int bottom = mDrawableFloat.bottom + singleRelatedvY;
        if (bottom > getHeight()) {
            bottom = getHeight();
        }
        if (bottom - mDrawableFloat.top < MIN_CROP_LENGTH_PX) {
            bottom = mDrawableFloat.top + MIN_CROP_LENGTH_PX;
        }
        if (bottom - mDrawableFloat.top > MAX_CROP_LENGTH_PX) {
            bottom = mDrawableFloat.top + MAX_CROP_LENGTH_PX;
        }
        if (width < LIMIT_WIDTH) {
            int tempHeight = bottom - mDrawableFloat.top;
            int amplifyWidth = width * MAX_SCALE;

            if(tempHeight > amplifyWidth) {
                bottom = mDrawableFloat.top + amplifyWidth;
            }
        }
        return bottom;
    }


    /**
     * Tests are ordered: the four corners first, then the top and bottom strips, then the left and
     * right strips, then the inside, else outside. A point within the border width of the left
     * side and the border height of the top therefore returns EDGE_LT, not EDGE_TOP. Hit sizes
     * come from mFloatDrawable's border dimensions and its bounds from the last configureBounds.
     */
    public int getTouch(int x, int y) {

        if (mFloatDrawable.getBounds().left <= x && x < mFloatDrawable.getBounds().left + mFloatDrawable.getBorderWidth() && mFloatDrawable.getBounds().top <= y
                && y < mFloatDrawable.getBounds().top + mFloatDrawable.getBorderHeight()) {
            return EDGE_LT;
        } else if (mFloatDrawable.getBounds().right - mFloatDrawable.getBorderWidth() <= x && x < mFloatDrawable.getBounds().right && mFloatDrawable.getBounds().top <= y
                && y < mFloatDrawable.getBounds().top + mFloatDrawable.getBorderHeight()) {
            return EDGE_RT;
        } else if (mFloatDrawable.getBounds().left <= x && x < mFloatDrawable.getBounds().left + mFloatDrawable.getBorderWidth()
                && mFloatDrawable.getBounds().bottom - mFloatDrawable.getBorderHeight() <= y && y < mFloatDrawable.getBounds().bottom) {
            return EDGE_LB;
        } else if (mFloatDrawable.getBounds().right - mFloatDrawable.getBorderWidth() <= x && x < mFloatDrawable.getBounds().right
                && mFloatDrawable.getBounds().bottom - mFloatDrawable.getBorderHeight() <= y && y < mFloatDrawable.getBounds().bottom) {
            return EDGE_RB;
        } else if (mFloatDrawable.getBounds().left <= x && x < mFloatDrawable.getBounds().right && mFloatDrawable.getBounds().top <= y
                && y < mFloatDrawable.getBounds().top + mFloatDrawable.getBorderHeight()) {
            return EDGE_TOP;
        } else if (mFloatDrawable.getBounds().left <= x && x < mFloatDrawable.getBounds().right && mFloatDrawable.getBounds().bottom - mFloatDrawable.getBorderHeight() <= y
                && y < mFloatDrawable.getBounds().bottom) {
            return EDGE_BOTTOM;
        } else if (mFloatDrawable.getBounds().left <= x && x < mFloatDrawable.getBounds().left + mFloatDrawable.getBorderWidth()
                && mFloatDrawable.getBounds().top <= y && y < mFloatDrawable.getBounds().bottom) {
            return EDGE_LEFT;
        } else if (mFloatDrawable.getBounds().right - mFloatDrawable.getBorderWidth() <= x && x < mFloatDrawable.getBounds().right
                && mFloatDrawable.getBounds().top <= y && y < mFloatDrawable.getBounds().bottom) {
            return EDGE_RIGHT;
        } else if (mFloatDrawable.getBounds().contains(x, y)) {
            return EDGE_MOVE_IN;
        }
        return EDGE_MOVE_OUT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a drawable, the size requested by the parent is used only as a limit, and the view
        // takes exactly the size measureDrawable computes.
        if (this.mDrawable != null) {
            measureDrawable(widthMeasureSpec, heightMeasureSpec);
            Logger.d("onMeasure:" + mDrawableDst.width() + " " + mDrawableDst.height());
            setMeasuredDimension(mDrawableDst.width(), mDrawableDst.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Width is the smaller of the available width and the intrinsic width in px; height follows
     * the aspect ratio and is capped by the available height, without the width being reduced. For
     * example, a 1000x500 image at density 2 with 1080 px available gives min(1080, 2000) = 1080
     * wide and 540 high.
     */
    private void measureDrawable(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDrawable == null) return;

        int drawWidth = MeasureSpec.getSize(widthMeasureSpec);
        int drawHeight = MeasureSpec.getSize(heightMeasureSpec);

        int drawWidthBefore = mDrawable.getIntrinsicWidth();
        int drawHeightBefore = mDrawable.getIntrinsicHeight();

        float aspectRatio = drawWidthBefore / (float) drawHeightBefore;

        int widthAfter = Math.min(drawWidth, (int) (drawWidthBefore * mContext.getResources().getDisplayMetrics().density + 0.5f));

        int heightAfter = (int) (widthAfter / aspectRatio);
        heightAfter = heightAfter > drawHeight ? drawHeight : heightAfter;

        float scale = Math.round(Math.min(widthAfter / (float) drawWidthBefore, heightAfter / (float) drawHeightBefore) * 100) / 100f;

        Logger.d("drawable:" + mDrawable.getIntrinsicWidth() + " " + mDrawable.getIntrinsicHeight());
        Logger.d("orition:" + aspectRatio + " width:" + widthAfter + " height:" + heightAfter + ",scale:" + scale);
        Logger.d("view:" + getWidth() + " " + getHeight());


        // The drawable is placed at the origin, so mDrawableDst also spans the whole measured
        // view.
        mDrawableSrc.set(0, 0, widthAfter, heightAfter);
        mDrawableDst.set(mDrawableSrc);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (mDrawable == null) {
            return;
        }


        // The aspect ratio in measureDrawable needs a non-zero intrinsic height.
        if (mDrawable.getIntrinsicWidth() == 0 || mDrawable.getIntrinsicHeight() == 0) {
            return;     // nothing to draw (empty bounds)
        }

        if (cropRect == null) {
            // Runs on every draw to push mDrawableDst and mDrawableFloat into the two drawables'
            // bounds.
            configureBounds();
            mDrawable.draw(canvas);
            return;
        } else {
            configureBounds();
            mDrawable.draw(canvas);
            // The offscreen layer keeps the DST_OUT cut inside the dim overlay; drawn straight
            // onto the canvas, it would also erase the image below.
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(bgColor);
            canvas.drawRoundRect(mDrawableFloat.left, mDrawableFloat.top,
                    mDrawableFloat.right, mDrawableFloat.bottom, radius, radius, mPaint);
            // Merges the dimmed layer, with its hole, over the image; the frame is then drawn on
            // top of both.
            canvas.restoreToCount(layerId);
            mFloatDrawable.draw(canvas);
        }


    }

    /**
     * On the first draw after setDrawable or setCropRect, the box is reset from cropRect. Later
     * draws keep the user's edits.
     */
    protected void configureBounds() {

        if (isFirst) {
            if (cropRect != null) {
                mDrawableFloat.set(cropRect);
            }
            isFirst = false;
        }

        mDrawable.setBounds(mDrawableDst);
        mFloatDrawable.setBounds(mDrawableFloat);
    }

    /**
     * Moves the box without resizing it. The right and bottom checks come last, so they win when
     * both sides overflow. For example, with the image 0..500 wide and the box 450..550, dLeft
     * becomes 500 - 100 = 400.
     */
    protected void checkBounds() {
        int dLeft = mDrawableFloat.left;
        int dTop = mDrawableFloat.top;
        boolean changed = false;

        if (mDrawableFloat.left < mDrawableDst.left) {
            dLeft = mDrawableDst.left;
            changed = true;
        }
        if (mDrawableFloat.top < mDrawableDst.top) {
            dTop = mDrawableDst.top;
            changed = true;
        }

        if (mDrawableFloat.right > mDrawableDst.right) {
            dLeft = mDrawableDst.right - mDrawableFloat.width();
            changed = true;
        }
        if (mDrawableFloat.bottom > mDrawableDst.bottom) {
            dTop = mDrawableDst.bottom - mDrawableFloat.height();
            changed = true;
        }
        Logger.d("left:" + getLeft() + " top:" + getTop() + " right:" + getRight() + " bottom:" + getBottom());
        // Runs every time; when nothing was out of bounds, the offset is to the box's own
        // position.
        mDrawableFloat.offsetTo(dLeft, dTop);
        // Listeners are called only when the box actually had to be pushed back.
        if (changed) {
            invalidate();
            callbackDrag();
        }
    }


    /**
     * Renders the drawable at its current bounds into a view-sized RGB_565 bitmap, which has no
     * alpha, then cuts out the box rotated about its own centre. createBitmap needs the box to lie
     * inside the view, and mDrawable must be non-null. A rotation of 90 swaps the width and height
     * of the result.
     */
    public Bitmap getCropImage(float degrees) {

        Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(tempBitmap);
        mDrawable.draw(canvas);

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees, mDrawableFloat.left + mDrawableFloat.width() / 2f, mDrawableFloat.top + mDrawableFloat.height() / 2f);
        Logger.d("tempBitmap:" + tempBitmap.getWidth() + " " + tempBitmap.getHeight());
        Logger.d("mDrawableFloat:" + mDrawableFloat.left + " " + mDrawableFloat.top + " " + mDrawableFloat.width() + " " + mDrawableFloat.height());
        Bitmap bitmap = Bitmap.createBitmap(tempBitmap, mDrawableFloat.left, mDrawableFloat.top, mDrawableFloat.width(), mDrawableFloat.height(), matrix, true);//根据矩阵旋转bitmap
        // The full-size bitmap is needed only to cut from, so its memory is freed at once.
        tempBitmap.recycle();
        return bitmap;
    }


    private OnCropViewTouchListener onCropViewTouchListener;

    /**
     * Set by any side or corner resize and cleared by setDrawable; a whole-box move leaves it
     * unchanged.
     */
    private boolean isEditFloat = false;

    public boolean isEditFloat() {
        return isEditFloat;
    }

    public void setOnCropViewTouchListener(OnCropViewTouchListener onCropViewTouchListener) {
        this.onCropViewTouchListener = onCropViewTouchListener;
    }

    /**
     * Called only from checkBounds, after the box has been moved back inside the image.
     */
    private void callbackDrag() {
        if (onCropViewTouchListener != null) {
            onCropViewTouchListener.onDrag();
        }
    }

    public interface OnCropViewTouchListener {
        void onDrag();
    }

}

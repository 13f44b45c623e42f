/*
 * Draws the view's image as a circle cut from the largest centered square inside the padding, with
 * an optional fill circle beneath it and a stroked border circle on top. Every image setter turns
 * the current drawable into a Bitmap in updateBitmap. setupShader then rebuilds the paints, both
 * circles' bounds and a center-crop shader matrix, and size and padding changes run setupShader
 * again. onDraw only paints the precomputed circles.
 */
package com.peldevia.makibase.utils;

import app.common.ThemeAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImage extends AppCompatImageView {
    /**
     * getScaleType always reports this value and setScaleType rejects any other, because the
     * shader matrix always applies a center-crop.
     */
    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public final RectF imageBounds = new RectF();
    public final RectF borderBounds = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    public final Paint imagePaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint fillPaint = new Paint();

    public int borderColor = Color.BLACK;
    public int borderWidth = 0;
    public int fillColor = Color.TRANSPARENT;

    public Bitmap bitmap;
    public BitmapShader shader;
    public int bitmapWidth;
    public int bitmapHeight;

    public float imageRadius;
    public float borderRadius;

    public ColorFilter colorFilter;

    /**
     * initialized becomes true only at the end of the constructor. Until then setupShader sets
     * pendingSetup instead of running.
     */
    public boolean initialized;
    public boolean borderOverlay;
    public boolean pendingSetup;

    public RoundedImage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Indices 0 to 3 are positions in ThemeAttrs.themeShapeAttrs. When they are unset, there
        // is no border width, the border is black, there is no overlay and the fill is
        // transparent.
        final TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrs.themeShapeAttrs, 0, 0);
        borderWidth = a.getDimensionPixelSize(2, 0);
        borderColor = a.getColor(0, Color.BLACK);
        borderOverlay = a.getBoolean(1, false);
        fillColor = a.getColor(3, Color.TRANSPARENT);
        a.recycle();

        // Calls super because the overridden setScaleType accepts this value but does not pass it
        // on to ImageView.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        // The superclass constructor can set an image through the overridden setters before this
        // point, so that setup was only recorded; it runs here.
        if (pendingSetup) {
            setupShader();
            pendingSetup = false;
        }
    }

    /**
     * A BitmapDrawable's own bitmap is used as it is, and any other drawable is rendered into a
     * new ARGB_8888 bitmap. A null drawable or a failed render leaves bitmap null, and onDraw then
     * paints nothing.
     */
    public final void updateBitmap() {
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    final Bitmap image;
                    if (drawable instanceof ColorDrawable) {
                        // A ColorDrawable has no intrinsic size, so its color is rendered into a
                        // 2x2 bitmap that the shader scales up to fill the circle.
                        image = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                    } else {
                        image = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }

                    final Canvas canvas = new Canvas(image);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = image;
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
        } else {
            bitmap = null;
        }

        setupShader();
    }

    /**
     * Must run after the bitmap, size, padding, border settings or color filter change. It returns
     * early before construction ends, while both dimensions are zero, or when there is no bitmap.
     */
    public final void setupShader() {
        if (!initialized) {
            pendingSetup = true;
            return;
        }

        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (bitmap == null) {
            invalidate();
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        borderBounds.set(calculateBounds());
        // The stroke is centered on its radius. For a 100px square with borderWidth 4,
        // borderRadius is 48 and the stroke spans radii 46 to 50, ending at the square's edge.
        borderRadius = Math.min((borderBounds.height() - borderWidth) / 2.0f, (borderBounds.width() - borderWidth) / 2.0f);

        imageBounds.set(borderBounds);
        // Without overlay, a 100px square with borderWidth 4 is inset by 3 to 94px. imageRadius 47
        // then reaches one pixel under the stroke's inner edge at 46.
        if (!borderOverlay && borderWidth > 0) {
            imageBounds.inset(borderWidth - 1.0f, borderWidth - 1.0f);
        }
        imageRadius = Math.min(imageBounds.height() / 2.0f, imageBounds.width() / 2.0f);

        imagePaint.setColorFilter(colorFilter);

        shaderMatrix.set(null);
        float scale;
        float dx = 0;
        float dy = 0;

        // The relatively larger side is cropped. A 400x200 bitmap in 100x100 bounds compares 40000
        // with 20000, so scale is 100/200 = 0.5 and dx is (100 - 200)/2 = -50, cutting 50px from
        // each side.
        if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight) {
            scale = imageBounds.height() / (float) bitmapHeight;
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageBounds.width() / (float) bitmapWidth;
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are truncated to whole pixels after adding 0.5, then moved to the bounds'
        // top-left corner.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageBounds.left, (int) (dy + 0.5f) + imageBounds.top);
        shader.setLocalMatrix(shaderMatrix);

        invalidate();
    }

    /**
     * For example, a 200x100 view without padding gives side 100 at left 50, top 0.
     */
    private RectF calculateBounds() {
        final int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int sideLength = Math.min(availableWidth, availableHeight);
        final float left = getPaddingLeft() + (availableWidth - sideLength) / 2f;
        final float top = getPaddingTop() + (availableHeight - sideLength) / 2f;
        return new RectF(left, top, left + sideLength, top + sideLength);
    }

    /**
     * The filter is kept on imagePaint because onDraw draws only through the paints. setupShader
     * applies it again after each rebuild.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == colorFilter)
            return;

        colorFilter = cf;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Deprecated
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    /**
     * Paints fill, then image, then border, so the fill shows only through transparent bitmap
     * pixels and the border stays on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null)
            return;

        if (fillColor != Color.TRANSPARENT)
            canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), imageRadius, fillPaint);

        canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), imageRadius, imagePaint);
        if (borderWidth > 0)
            canvas.drawCircle(borderBounds.centerX(), borderBounds.centerY(), borderRadius, borderPaint);
    }

    /**
     * An image set before layout gets its first full setup here, once the size is nonzero.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        setupShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    /**
     * Updates only the paint, because the border color affects no bounds.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor)
            return;

        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Deprecated
    public void setBorderColorResource(int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    @Deprecated
    public void setFillColor(int fillColor) {
        if (fillColor == this.fillColor)
            return;

        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    @Deprecated
    public void setFillColorResource(int fillColorRes) {
        setFillColor(getContext().getResources().getColor(fillColorRes));
    }

    /**
     * ImageView stores the drawable first, because updateBitmap reads it back through getDrawable.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmap();
    }

    /**
     * Padding moves the square bounds, so the circles and shader are recomputed.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        setupShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        setupShader();
    }

    /**
     * CENTER_CROP is accepted without calling super; any other type throws.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}

/*
 * Draws its image cropped to a circle, optionally with a ring. onDraw replaces ImageView's
 * drawing. On each pass it turns the drawable into a bitmap, scales and centres that bitmap
 * through a shader matrix so it covers the view, and fills a circle with it. It then strokes the
 * ring on top. The ring is white and zero wide, so it is not drawn until setBorderWidth gives it a
 * width.
 */
package me.myfont.show.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cropped to a circle, with an optional ring around it.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffffffff);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        // The radius follows the shorter side, so a 100x60 view gives a circle of radius 30.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // A view with no size yet draws nothing.
        if (radius <= 0) {
            return;
        }
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The larger ratio makes the bitmap cover both sides. For a 100x100 view and a 200x100
            // bitmap, scale = max(0.5, 1) = 1, and the shift is (100-200)/2 = -50 in x, so the
            // middle 100 columns show.
            float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                    (getHeight() - bitmap.getHeight() * scale) / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            // Shrunk by borderWidth so the picture ends where the ring begins.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path. With radius 50 and width 4, the path at 48 paints
            // 46 to 50, meeting the picture's edge at 46.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used directly.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A ColorDrawable is drawn into 2x2 pixels, which the shader then scales up. Other
        // drawables get at least 2 pixels per side, because an intrinsic size of -1 or 0 would be
        // rejected by createBitmap.
        int width = drawable instanceof ColorDrawable ? 2 : Math.max(2, drawable.getIntrinsicWidth());
        int height = drawable instanceof ColorDrawable ? 2 : Math.max(2, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

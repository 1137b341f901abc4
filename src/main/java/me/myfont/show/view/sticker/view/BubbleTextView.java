package me.myfont.show.view.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import me.myfont.show.ui.expression.TextBitmapRenderer;
import me.myfont.show.util.DensityUtil2;

/**
 * A text item on the sticker board, moved, scaled, rotated and deleted by touch as described in
 * BaseStickerView; a double tap asks for the text to be edited.
 * <p>
 * Text type 0 is plain text drawn with this view's paint (colour, alpha, outline, bold, italic
 * skew, alignment, typeface), optionally inside a bubble picture set by setImageResource. Other
 * text types are colour-font text: a TextBitmapRenderer renders the text into a bitmap that is
 * handed over by setColorFontBitmap. Once such a bitmap is set it is drawn instead of the plain
 * text, until clearText.
 */
public class BubbleTextView extends BaseStickerView {

    private static final float TEXT_SIZE_SP = 26f;
    /** Plain text wraps at this width (dp), the same as the colour-font renderer. */
    private static final float MAX_TEXT_WIDTH_DP = 250f;
    /** Text inside a bubble picture takes this share of the picture's width. */
    private static final float BUBBLE_TEXT_WIDTH_RATIO = 0.7f;

    private final long stickerId;

    private String text = "";
    private int textType = 0;
    private int colorType = 0;
    private int colorType2 = 0;

    private int textColor;
    private int fontAlpha = 255;
    private float fontStrokeWidth = 0f;
    private int fontStrokeColor = Color.TRANSPARENT;
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;

    private Bitmap bubbleBitmap;
    private Bitmap colorFontBitmap;
    private TextBitmapRenderer colorFontPrepare;

    private TextPaint textPaint;
    private StaticLayout textLayout;
    private Paint bitmapPaint;

    private float textPadding;
    private float minTextWidth;
    private float maxTextWidth;
    private float density;

    private OperationListener operationListener;

    public interface OperationListener {
        /** The delete handle was touched; the listener removes the view. */
        void onDelete();

        /** The bubble was touched while not selected. */
        void onSelect(BubbleTextView bubbleTextView);

        /** The bubble was double-tapped: its text should be edited. */
        void onEdit(BubbleTextView bubbleTextView);

        /** The bubble was touched and should be the topmost item. */
        void onTop(BubbleTextView bubbleTextView);
    }

    /**
     * @param color     text colour (ARGB)
     * @param stickerId id of the bubble picture this text belongs to, 0 for none
     */
    public BubbleTextView(Context context, int color, long stickerId) {
        super(context);
        this.stickerId = stickerId;
        init(context, color);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.stickerId = 0L;
        init(context, Color.BLACK);
    }

    private void init(Context context, int color) {
        density = context.getResources().getDisplayMetrics().density;
        textPadding = DensityUtil2.dp2px(context, 6);
        minTextWidth = DensityUtil2.dp2px(context, 60);
        maxTextWidth = DensityUtil2.dp2px(context, MAX_TEXT_WIDTH_DP);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil2.sp2px(context, TEXT_SIZE_SP));
        textColor = color;
        fontAlpha = Color.alpha(color);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        rebuildText();
    }

    public long getStickerId() {
        return stickerId;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    // ---- text -------------------------------------------------------------------------------

    public void setText(String text) {
        this.text = text == null ? "" : text;
        rebuildText();
    }

    /** Removes the text and any colour-font bitmap, so plain text (type 0) can be set again. */
    public void clearText() {
        this.text = "";
        this.colorFontBitmap = null;
        this.textType = 0;
        rebuildText();
    }

    /** 0 = plain text; other values = colour-font text. */
    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    /**
     * Shows the colour-font rendering of the text.
     *
     * @param textType the text type the bitmap was rendered for
     */
    public void setColorFontBitmap(Bitmap bitmap, int textType) {
        this.colorFontBitmap = bitmap;
        this.textType = textType;
        onContentChanged();
    }

    public TextBitmapRenderer getColorFontPrepare() {
        return colorFontPrepare;
    }

    public void setColorFontPrepare(TextBitmapRenderer colorFontPrepare) {
        this.colorFontPrepare = colorFontPrepare;
    }

    /** Colour template group of the colour-font effect; -1 for none. */
    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    /** Template within the colour group. */
    public int getColorType2() {
        return colorType2;
    }

    public void setColorType2(int colorType2) {
        this.colorType2 = colorType2;
    }

    // ---- look ---------------------------------------------------------------------------------

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    /** Opacity 0..255 of the text (plain or colour-font); the bubble picture stays opaque. */
    public void setFontAlpha(int alpha) {
        this.fontAlpha = Math.max(0, Math.min(255, alpha));
        invalidate();
    }

    /** Outline width in dp; the outline shows once an outline colour is set. */
    public void setFontStrokeWidth(float strokeWidth) {
        this.fontStrokeWidth = strokeWidth;
        rebuildText();
    }

    public void setFontStrokeColor(int color) {
        this.fontStrokeColor = color;
        invalidate();
    }

    public void setTextBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
        rebuildText();
    }

    /** Horizontal skew of the glyphs: -0.5 for italic, 0 for upright. */
    public void setTextItalic(float skewX) {
        textPaint.setTextSkewX(skewX);
        rebuildText();
    }

    public void setTextAlign(Paint.Align align) {
        if (align == Paint.Align.LEFT) {
            textAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (align == Paint.Align.RIGHT) {
            textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            textAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        rebuildText();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        rebuildText();
    }

    /** Puts the text inside this bubble picture. */
    @Override
    public void setImageResource(int resId) {
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), resId);
        rebuildText();
    }

    // ---- layout and drawing -------------------------------------------------------------------

    private float getStrokePx() {
        return fontStrokeWidth * density;
    }

    private void rebuildText() {
        if (textPaint == null) {
            return;
        }
        textLayout = null;
        if (!TextUtils.isEmpty(text)) {
            int width;
            if (bubbleBitmap != null) {
                width = (int) (bubbleBitmap.getWidth() * BUBBLE_TEXT_WIDTH_RATIO);
            } else {
                width = (int) Math.ceil(Math.min(maxTextWidth, Layout.getDesiredWidth(text, textPaint)));
            }
            width = Math.max(1, width);
            textLayout = new StaticLayout(text, textPaint, width, textAlignment, 1f, 0f, false);
        }
        onContentChanged();
    }

    private float getTextBlockPadding() {
        return textPadding + getStrokePx() / 2f;
    }

    @Override
    protected float getContentWidth() {
        if (colorFontBitmap != null) {
            return colorFontBitmap.getWidth();
        }
        if (bubbleBitmap != null) {
            return bubbleBitmap.getWidth();
        }
        float width = textLayout == null ? 0 : textLayout.getWidth();
        return Math.max(minTextWidth, width + 2 * getTextBlockPadding());
    }

    @Override
    protected float getContentHeight() {
        if (colorFontBitmap != null) {
            return colorFontBitmap.getHeight();
        }
        if (bubbleBitmap != null) {
            return bubbleBitmap.getHeight();
        }
        float height = textLayout == null ? textPaint.getFontSpacing() : textLayout.getHeight();
        return height + 2 * getTextBlockPadding();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (colorFontBitmap != null) {
            if (!colorFontBitmap.isRecycled()) {
                bitmapPaint.setAlpha(fontAlpha);
                canvas.drawBitmap(colorFontBitmap, 0, 0, bitmapPaint);
            }
            return;
        }
        if (bubbleBitmap != null) {
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(bubbleBitmap, 0, 0, bitmapPaint);
        }
        if (textLayout == null) {
            return;
        }
        canvas.save();
        float contentWidth = getContentWidth();
        float contentHeight = getContentHeight();
        canvas.translate((contentWidth - textLayout.getWidth()) / 2f, (contentHeight - textLayout.getHeight()) / 2f);
        float strokePx = getStrokePx();
        if (strokePx > 0 && Color.alpha(fontStrokeColor) != 0) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setStrokeWidth(strokePx);
            textPaint.setColor(fontStrokeColor);
            textPaint.setAlpha(Color.alpha(fontStrokeColor) * fontAlpha / 255);
            textLayout.draw(canvas);
        }
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);
        textPaint.setColor(textColor);
        textPaint.setAlpha(fontAlpha);
        textLayout.draw(canvas);
        canvas.restore();
    }

    // ---- touch --------------------------------------------------------------------------------

    @Override
    protected void onDeleteTouched() {
        if (operationListener != null) {
            operationListener.onDelete();
        }
    }

    @Override
    protected void onSelectTouched() {
        if (operationListener != null) {
            operationListener.onSelect(this);
        }
    }

    @Override
    protected void onTopTouched() {
        if (operationListener != null) {
            operationListener.onTop(this);
        }
    }

    @Override
    protected void onDoubleTapped() {
        if (operationListener != null) {
            operationListener.onEdit(this);
        }
    }
}

/*
 * Sizes a TextView's text to fit its maximum height and draws a dashed border around the view.
 * setResizableText copies the text to a hidden TextView built from the same attributes and
 * measures it after each step. Each step moves the size up or down by one, between a floor of 2
 * and a ceiling of 100 unless setMaxTextSize changes the ceiling, and the chosen size is then
 * applied. If the text is still too tall at the floor, trailing characters are cut off.
 * setLetterSpacing fakes spacing with scaled no-break spaces between the characters kept from
 * setResizableText.
 */
package me.myfont.show.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import me.myfont.show.R;
import me.myfont.show.util.Logger;

/**
 * 根据最大高度自适应字体大小的TextView
 *
 * 重写了setLetterSpacing()方法，用ScaleXSpan模拟字间距。
 */
public class AutoFitTextView extends TextView {

    private static final String TAG = "AutoFitTextView";

    /**
     * Serves as the smallest text size and as the threshold below which the constructor falls back
     * to the default maximum.
     */
    private static float MIN_STEP_SIZE = 2;     // 文本最小步幅大小

    private static float DEFAULT_MAX_TEXT_SIZE = 100;

    private Paint paint; //画笔

    /**
     * Last text passed through setResizableText, after any trimming; applyLetterSpacing rebuilds
     * the displayed text from it.
     */
    private CharSequence text = "";

    private CharSequence sourceText;  //原始文本内容

    private TextView measureView;

    private float maxTextSize;

    private float minTextSize;

    private float letterSpacing = 0f;  //TextView的字间距

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    //初始化绘图工具
    private void initPaint(Context context, AttributeSet attrs) {
        // A copy of the view's text paint, restyled as a 6-pixel stroke in the primary color for
        // the border drawn in onDraw.
        paint = new Paint();  //初始化画笔
        paint.set(getPaint());
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE); //使用虚线边框
        paint.setStrokeWidth(6);
        // Measuring twin with the same attributes as this view, so padding and font match, but it
        // is never attached or drawn.
        measureView = new TextView(context, attrs);

        measureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //若没有设置最大可用字号，使用默认的字号
        if (maxTextSize <= MIN_STEP_SIZE) {
            maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        }
        minTextSize = MIN_STEP_SIZE;
    }

    //若文本超出控制宽度，则减小字号，直到合适
    private void shrinkTextToFit(String text, int widthSpacing) {
        if (widthSpacing <= 0) //若widthSpacing小于等于0，返回
            return;

        //可用宽度
        int availableWidth = widthSpacing - getPaddingLeft() - getPaddingRight();
        float trySize = maxTextSize;  //最大的字号

        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;

        paint.setTextSize(trySize * scaledDensity);

        while ((trySize > minTextSize) && (paint.measureText(text) > availableWidth)) {
            trySize -= 2;
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();  //用于获取字体高度等参数
            double fontHeight = Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
            float ratio = (float) (getHeight() / fontHeight);

            if (ratio >= paint.measureText(text) / (float) availableWidth & ratio >= 1.75) {
                break;  //满足设定的比例之后，跳出while循环
            }

            if (trySize <= minTextSize) {
                trySize = minTextSize;
                break;  //已经是最小号，则跳出while循环
            }

            paint.setTextSize(trySize * scaledDensity);
        }

        setTextSize(trySize);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
    }


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Dashes are 10 pixels on and 8 off. Each line is drawn 5 pixels in from an edge except
        // the top one, which sits at y = -1, so only part of its 6-pixel stroke falls inside the
        // view.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 8}, 1);
        paint.setPathEffect(dashPathEffect);

        Path dotPath = new Path();  //边框路径
        dotPath.moveTo(5, 5);
        dotPath.lineTo(5, getHeight() - 5);

        dotPath.moveTo(11, getHeight() - 5);
        dotPath.lineTo(getWidth() - 5, getHeight() - 5);

        dotPath.moveTo(getWidth() - 5, -1);
        dotPath.lineTo(getWidth() - 5, getHeight() - 5);

        dotPath.moveTo(getWidth() - 5, -1);
        dotPath.lineTo(5, -1);

        canvas.drawPath(dotPath, paint);
    }

    /**
     * 设置自适应文本.
     */
    public void setResizableText(CharSequence text) {
        // The search starts from the current pixel size divided by the display density and steps
        // it by 1.
        float currentTextSize = getTextSize() / getResources().getDisplayMetrics().density;
        this.text = text;
        measureView.setText(text);
        measureView.setTextSize(currentTextSize);
        int maxHeight;  //最大可用文本高度
        // getMaxHeight needs API 16, so older devices use a dimension resource instead.
        if (Build.VERSION.SDK_INT >= 16){
            maxHeight = getMaxHeight();
        } else{
            maxHeight = getResources().getDimensionPixelSize(R.dimen.picture_edit_text_view_max_height);
        }

        // True when the text already fits, which makes the loop grow the size; false makes it
        // shrink.
        boolean isFlag = maxHeight > getMeasuredViewHeight(); //逐个测试文字大小
        /*------------------测试日志--------------------*/
        Logger.debug(TAG, "maxHeight -- >" + maxHeight
                + "MeasuredViewHeight -- >" + getMeasuredViewHeight()
                + "currentTextSize-- >" + currentTextSize
                + "maxTextSize -- >" + maxTextSize);

        boolean isKeyDown = false;
        // Growing example: with a limit of 300, size 20 measures 250 and fits, 21 measures 310, so
        // that step is undone and 20 is kept. Reaching the ceiling also undoes the last step, so
        // growth ends one below it. Shrinking stops at the first size that fits or at the floor of
        // 2.
        while ((isFlag && (currentTextSize < maxTextSize) && !isKeyDown)
                || (!isFlag && (currentTextSize > minTextSize) && !isKeyDown)
                ) {
            if (!isFlag) {
                currentTextSize--;
                measureView.setTextSize(currentTextSize);
                if (maxHeight > getMeasuredViewHeight() || currentTextSize < minTextSize) {
                    isKeyDown = true;
                }
            } else {
                currentTextSize++;
                measureView.setTextSize(currentTextSize);
                if (maxHeight <= getMeasuredViewHeight() || currentTextSize >= maxTextSize) {
                    currentTextSize--;
                    isKeyDown = true;
                }
            }
        }
        // 如果均在最小值时还超出，则执行减字操作.
        int subLength = text.length();
        CharSequence subText = null;
        // Trimming runs only at the floor size when the text is still too tall. Characters are
        // dropped one at a time down to two; with two or fewer, subText stays null and both
        // this.text and the shown text become null.
        if (maxHeight < getMeasuredViewHeight() && currentTextSize <= minTextSize) { //减字操作
            while (maxHeight < getMeasuredViewHeight() && --subLength > 1) {
                subText = text.subSequence(0, subLength);
                measureView.setText(subText);
            }
            setTextSize(currentTextSize);
            this.text = subText;
            setText(subText);
        } else {
            setTextSize(currentTextSize);
            setText(text);
        }
    }


    /**
     * Width is this view's current width minus horizontal padding, so the result depends on the
     * current layout. Height is unbounded, and vertical padding is added back to give a whole-view
     * height to compare with the maximum.
     */
    private int getMeasuredViewHeight() {
        int heightMeasureSpec = 0;
        int widthMeasureSpec = 0;
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int textContainerWidth = getWidth() - paddingLeft - paddingRight;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(textContainerWidth, MeasureSpec.AT_MOST);
        measureView.measure(widthMeasureSpec, heightMeasureSpec);
        return paddingTop + paddingBottom + measureView.getMeasuredHeight();
    }


    @Override
    public void setLetterSpacing(float letterSpacing) {
        // Stored for applyLetterSpacing and never passed to the superclass.
        this.letterSpacing = letterSpacing;
        applyLetterSpacing();
    }


    /**
     * Spacing is built from the text last shown by setResizableText, after any trimming, and
     * every character is lower-cased.
     */
    private void applyLetterSpacing() {
        if (this == null || this.text == null) {
            return;
        }
        // Puts a no-break space between each pair of characters, e.g. ab becomes a, no-break
        // space, b. Letters stay at even indices and spacers at odd ones, and no-break spaces keep
        // lines from breaking between letters.
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < text.length(); i++) {
            builder.append(("" + text.charAt(i)).toLowerCase());
            if(i+1 < text.length()){
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if(builder.toString().length() > 1) {
            // Each spacer is squeezed horizontally by (letterSpacing + 1) / 10, so a spacing of 0
            // gives spacers a tenth of normal width and a spacing of 1 gives a fifth.
            for(int i = 1; i < builder.toString().length(); i+=2){
                finalText.setSpan(new ScaleXSpan(((letterSpacing + 1)/10)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Only the displayed text changes; this.text keeps the unspaced version, so calling again
        // with a new spacing does not stack spacers.
        super.setText(finalText, BufferType.SPANNABLE);
    }

    /**
     * Upper bound for growth in setResizableText, in the same unit as its size steps; it takes
     * effect on the next call.
     */
    public void setMaxTextSize(float maxSize) {
        this.maxTextSize = maxSize;
    }
}

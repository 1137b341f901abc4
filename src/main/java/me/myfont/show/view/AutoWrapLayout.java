/*
 * A horizontal LinearLayout that flows its children left to right and starts a new line when the
 * next child's margin box would pass the available width, or when a TextView child is tagged with
 * a NotepaperLightText whose getName2() is a newline. onMeasure walks the visible children once to
 * measure them, sum line heights with LINE_GAP between lines and track the widest line. It then
 * applies LinearLayout-style weight, largest-child and baseline rules to the width, and finally
 * remeasures MATCH_PARENT-height children to the final height. onLayout repeats the same walk with
 * the measured sizes to place each child, so its break rules, divider widths and gap must stay in
 * step with onMeasure. The lineWidth field and the two baseline arrays are scratch state, reset at
 * the start of each measure pass.
 */
package me.myfont.show.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.myfont.show.model.NotepaperLightText;
import me.myfont.show.util.Logger;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AutoWrapLayout extends LinearLayout {
    /**
     * Largest baseline seen per vertical-gravity slot, four slots indexed from the gravity bits;
     * -1 means no baseline-aligned child fell into that slot.
     */
    private int[] maxBaselines;
    /**
     * Vertical gravity used for children whose LayoutParams.gravity is negative. After masking
     * with VERTICAL_GRAVITY_MASK the 48 remains, and the index step in onMeasure gives 48 >> 4 =
     * 3, 3 & ~1 = 2, 2 >> 1 = 1.
     */
    private int defaultGravity = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Gravity.TOP
            : Gravity.START | 48;
    /**
     * Largest descent per slot, meaning child height with vertical margins minus its baseline;
     * paired with maxBaselines.
     */
    private int[] maxDescents;

    public AutoWrapLayout(Context context) {
        super(context);
    }

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Running width of the current line, padding included; onMeasure resets it to the horizontal
     * padding and reads it after the loop as the width of the last line.
     */
    private int lineWidth;
    /**
     * Pixels added under each line: onMeasure adds it between lines and onLayout folds it into
     * each line's height, so changing it in one place only makes layout disagree with the measured
     * height.
     */
    private final static int LINE_GAP = 2;
    private final static int SHOW_DIVIDER_NONE = 0;
    /**
     * Bit flags tested against getShowDividers(); the values 1, 2 and 4 match LinearLayout's
     * SHOW_DIVIDER_BEGINNING, MIDDLE and END.
     */
    private final static int SHOW_DIVIDER_BEGINNING = 1;
    private final static int SHOW_DIVIDER_MIDDLE = 1 << 1;
    private final static int SHOW_DIVIDER_END = 1 << 2;
    private final static int GRAVITY_INDEX_BOTTOM = 3;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AutoWrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    /**
     * Works in three stages. A first pass measures every visible child, wraps lines and sums their
     * heights. A width stage resolves this layout's width and, when weights exist and space is
     * left over, hands out that space and remeasures. A last stage adds vertical padding, sets the
     * dimension and stretches MATCH_PARENT-height children.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 左右padding，也是单行宽度的初始值
        int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        // Every line's width starts from left plus right padding, so the comparisons with maxWidth
        // below include padding.
        this.lineWidth = horizontalPadding;
        // 单行高度
        int mLineHeight = 0;
        // 已完成各行的总高度，不含padding
        int mTotalHeight = 0;
        // 最宽一行的宽度
        int maxLineWidth = 0;
        int childState = 0;
        int maxHeight = 0;
        int weightedMaxHeight = 0;
        boolean allFillParent = true;
        float mTotalWeight = 0;
        final int count = this.getChildCount();
        // Under AT_MOST or EXACTLY the widest allowed line, maxWidth, is the spec size. Under
        // UNSPECIFIED the helper returns Integer.MAX_VALUE, which masked with MEASURED_SIZE_MASK
        // is 16777215, so lines practically never wrap by width.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // 可用的最大宽度
        int maxWidth = resolveSizeAndState(Integer.MAX_VALUE, widthMeasureSpec, 0) & MEASURED_SIZE_MASK;
        boolean matchWidth = false;
        // The arrays are created on the first measure and refilled with -1 on each later one.
        if (maxBaselines == null || maxDescents == null) {
            maxBaselines = new int[4];
            maxDescents = new int[4];
        }
        final int[] maxBaselines = this.maxBaselines;
        final int[] maxDescents = this.maxDescents;
        maxBaselines[3] = maxBaselines[2] = maxBaselines[1] = maxBaselines[0] = -1;
        maxDescents[3] = maxDescents[2] = maxDescents[1] = maxDescents[0] = -1;
        // True when baseline alignment is on; it gates the baseline bookkeeping in both passes.
        final boolean isModeChanged = this.isBaselineAligned();
        // On Honeycomb and later this follows isMeasureWithLargestChildEnabled(); it turns on
        // tracking of the widest measured child, later used as the width of weighted children.
        boolean weightSumAchieved = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
                && isMeasureWithLargestChildEnabled();
        boolean isExactly = widthMode == MeasureSpec.EXACTLY;
        // 最大子view宽度
        int maxChildWidth = 0;

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);

            if (child == null) {
                continue;
            }

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Width of the line before this child and its divider; if the child wraps, this is the
            // width of the finished line.
            final int previousLineWidth = this.lineWidth;

            // A divider before this child counts toward the current line.
            if (isDividerAt(i)) {
                this.lineWidth += getDividerWidth();
            }
            android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) child
                    .getLayoutParams();
            // Weights are summed over every visible child, giving the divisor used when no
            // weightSum is set.
            mTotalWeight += params.weight;
            // 子view连同左右margin所占的宽度
            final int childWidthWithMargins;
            // 若有Weight
            if ((widthMode == MeasureSpec.EXACTLY) && (params.width == 0) && (params.weight > 0)) {
                // Under an exact width a zero-width weighted child counts only its margins now;
                // its width comes from its share of the leftover space in the weight pass.
                childWidthWithMargins = params.leftMargin + params.rightMargin;
                if (isExactly) {
                    this.lineWidth += childWidthWithMargins;
                } else {
                    final int totalLength = this.lineWidth;
                    this.lineWidth = Math.max(totalLength, totalLength + childWidthWithMargins);
                }
                // With baseline alignment the child is measured unconstrained here so its baseline
                // and height can be read below.
                if (isModeChanged) {
                    final int freeSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(freeSpec, freeSpec);
                }
            } else {
                // Integer.MIN_VALUE marks that params.width was left alone. A zero-width weighted
                // child under a non-exact width is measured as WRAP_CONTENT, then its 0 is
                // restored so the weight pass still treats it as weighted.
                int oldWidth = Integer.MIN_VALUE;
                if ((params.width == 0) && (params.weight > 0)) {
                    oldWidth = 0;
                    params.width = LayoutParams.WRAP_CONTENT;
                }
                // Each child is measured against the full width less padding and margins, not the
                // space left on the line, so a child is never squeezed to fit; it wraps instead.
                this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                if (oldWidth != Integer.MIN_VALUE) {
                    params.width = oldWidth;
                }

                final int childWidth = child.getMeasuredWidth();
                childWidthWithMargins = params.leftMargin + childWidth + params.rightMargin;
                if (isExactly) {
                    this.lineWidth += childWidthWithMargins;
                } else {
                    final int totalLength = this.lineWidth;
                    this.lineWidth = Math.max(totalLength, totalLength + childWidthWithMargins);
                }

                // maxChildWidth only comes from children measured in this branch.
                if (weightSumAchieved) {
                    maxChildWidth = Math.max(childWidth, maxChildWidth);
                }
            }

            boolean matchHeightLocally = false;
            // matchWidth records that some child wants MATCH_PARENT height while this layout's
            // height is not exact; those children are remeasured to the final height at the end,
            // and only their margins count toward maxHeight here.
            if ((heightMode != MeasureSpec.EXACTLY) && (params.height == LayoutParams.MATCH_PARENT)) {
                matchWidth = true;
                matchHeightLocally = true;
            }

            final int margin = params.topMargin + params.bottomMargin;
            // Vertical space the child takes with its margins; line heights are built from this.
            final int childHeight = child.getMeasuredHeight() + margin;
            childState = combineMeasuredStates(childState, getChildState(child));

            if (isModeChanged) {
                final int childBaseline = child.getBaseline();
                if (childBaseline != -1) {
                    // Translates the child's vertical gravity into an index in
                    // the range 0..3
                    final int gravity = (params.gravity < 0 ? defaultGravity : params.gravity)
                            & Gravity.VERTICAL_GRAVITY_MASK;
                    // Maps vertical gravity to 0..3: the 0x70 bits shifted down by AXIS_Y_SHIFT,
                    // AXIS_SPECIFIED cleared, then halved; for example 0x70 gives 7, then 6, then
                    // 3.
                    final int index = ((gravity >> Gravity.AXIS_Y_SHIFT) & ~Gravity.AXIS_SPECIFIED) >> 1;
                    maxBaselines[index] = Math.max(maxBaselines[index], childBaseline);
                    maxDescents[index] = Math.max(maxDescents[index], childHeight - childBaseline);
                }
            }

            allFillParent = (allFillParent && (params.height == LayoutParams.MATCH_PARENT));
            if (params.weight > 0) {
                weightedMaxHeight = Math.max(weightedMaxHeight, (matchHeightLocally ? margin : childHeight));
            } else {
                maxHeight = Math.max(maxHeight, matchHeightLocally ? margin : childHeight);
            }

            // Wrap test. The child wraps only when lineWidth also exceeds its own margin box, i.e.
            // padding, a divider or earlier children share the line; with no padding, a first
            // child wider than maxWidth stays on line one. Example: maxWidth 300, no padding, line
            // at 250, child 80 wide: 330 > 300 and 330 > 80, so the 250-wide line closes and the
            // new line is 80.
            if (this.lineWidth > maxWidth) {
                if (this.lineWidth > childWidthWithMargins) {
                    // 换行：当前行高度计入总高度，本子view成为新行的第一个
                    mTotalHeight += mLineHeight + LINE_GAP;
                    // The closed line's height plus LINE_GAP has just gone into the total; this
                    // child's height starts the new line.
                    mLineHeight = Math.max(0, childHeight);

                    // The new line holds padding plus this child; a divider counted before the
                    // child is not carried over.
                    this.lineWidth = childWidthWithMargins + horizontalPadding;
                    maxLineWidth = Math.max(previousLineWidth, maxLineWidth);
                } else {
                    // Too wide but alone on its line: it stays and only raises the line height.
                    mLineHeight = Math.max(mLineHeight, childHeight);
                }
            } else {
                mLineHeight = Math.max(mLineHeight, childHeight);
            }

            // Only TextView children are checked for the newline marker below.
            if (!(child instanceof TextView)) {
                continue;
            }

            Object tag = child.getTag();
            if (tag != null && tag instanceof NotepaperLightText) {
                NotepaperLightText tview = (NotepaperLightText) tag;
                // A getName2() of exactly "\n" forces a break like a width overflow: the current
                // line closes and this child opens the next one.
                if (String.valueOf(tview.getName2()).equals("\n")) {
                    Logger.error("wrap", "onmesss换行view");

                    mTotalHeight += mLineHeight + LINE_GAP;
                    mLineHeight = Math.max(0, childHeight);

                    this.lineWidth = childWidthWithMargins + horizontalPadding;
                    maxLineWidth = Math.max(previousLineWidth, maxLineWidth);
                }
            }
        }

        // The last line's height is added with no LINE_GAP after it.
        mTotalHeight += mLineHeight;

        // An end divider, when shown, widens the last line.
        if (this.lineWidth > 0) {
            if (isDividerAt(count)) {
                this.lineWidth += getDividerWidth();
            }
        }

        // 计算mTotalHeight完成

        if (maxBaselines[1] != -1 || maxBaselines[0] != -1 || maxBaselines[2] != -1 || maxBaselines[3] != -1) {
            final int ascent = Math.max(
                    maxBaselines[3],
                    Math.max(maxBaselines[0], Math.max(maxBaselines[1], maxBaselines[2])));
            final int descent = Math.max(
                    maxDescents[3],
                    Math.max(maxDescents[0], Math.max(maxDescents[1], maxDescents[2])));
            mLineHeight = Math.max(mLineHeight, ascent + descent);
        }

        // With measure-with-largest-child and a non-exact width, the width becomes every visible
        // child counted at maxChildWidth plus its margins, without padding.
        if (weightSumAchieved && ((widthMode == MeasureSpec.AT_MOST) || (widthMode == MeasureSpec.UNSPECIFIED))) {
            this.lineWidth = 0;
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child == null || child.getVisibility() == GONE) {
                    continue;
                }
                final LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                final int totalLength = this.lineWidth;

                if (isExactly) {
                    this.lineWidth = totalLength + maxChildWidth + childParams.leftMargin + childParams.rightMargin;
                } else {
                    this.lineWidth = Math.max(totalLength, totalLength + maxChildWidth + childParams.leftMargin
                            + childParams.rightMargin);
                }
            }
        }

        // 使得宽能达到最大的
        maxLineWidth = Math.max(this.lineWidth, maxLineWidth);

        final ViewGroup.LayoutParams lp = getLayoutParams();

        // maxLineWidth only covers closed lines until the last line's width is folded in just
        // above, so it now holds the widest line.
        int measuredWidth = maxLineWidth;
        int widthSizeAndState;
        // This layout's own LayoutParams width picks the wanted width: MATCH_PARENT takes
        // maxWidth, WRAP_CONTENT the widest line, any other value is used as a pixel size.
        switch (lp.width) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                measuredWidth = maxWidth;
                break;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                // measuredWidth 已经更新，这里什么也不用做。
                break;
            default:
                measuredWidth = lp.width;
                break;
        }
        // The wanted width, raised to at least the suggested minimum, is then clamped by the
        // parent's spec.
        widthSizeAndState = resolveSizeAndState(
                Math.max(measuredWidth, getSuggestedMinimumWidth()),
                widthMeasureSpec, 0);

        // lineWidth is the last line's width or the largest-child total, so delta is the free
        // space on that line, negative when it is too wide; resolved 400 against lineWidth 310
        // gives 90.
        int delta = (widthSizeAndState & MEASURED_SIZE_MASK) - this.lineWidth;
        if ((delta != 0) && (mTotalWeight > 0)) {
            // Shares are taken from weightSum when it is set, otherwise from the summed weights.
            float remainingWeight = getWeightSum() > 0 ? getWeightSum() : mTotalWeight;
            // Baselines and line width are rebuilt from the remeasured children.
            maxBaselines[3] = maxBaselines[2] = maxBaselines[1] = maxBaselines[0] = -1;
            maxDescents[3] = maxDescents[2] = maxDescents[1] = maxDescents[0] = -1;
            this.lineWidth = 0;
            int largestChildHeight = -1;

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == View.GONE) {
                    continue;
                }
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                final float childExtra = params.weight;
                // Each weighted child takes its weight's fraction of what is left and both pools
                // shrink, so rounding remainders roll to later children. With delta 90 and weights
                // 1 and 2: the first gets 1*90/3 = 30, leaving 60 and 2; the second gets 2*60/2 =
                // 60.
                if (childExtra > 0) {
                    // 计算newwidth
                    int share = (int) (childExtra * delta / remainingWeight);
                    remainingWeight -= childExtra;
                    delta -= share;

                    final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            this.getPaddingTop() + this.getPaddingBottom() + params.topMargin
                                    + params.bottomMargin, params.height);

                    // A zero-width weighted child under an exact width gets exactly its share, or
                    // 0 when the share is not positive; other weighted children grow or shrink
                    // from their measured width, never below 0.
                    if ((params.width == 0) && (widthMode == MeasureSpec.EXACTLY)) {
                        if (share > 0) {
                            child.measure(MeasureSpec.makeMeasureSpec(share, MeasureSpec.EXACTLY),
                                    childHeightMeasureSpec);
                        } else {
                            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                                    childHeightMeasureSpec);
                        }
                    } else {
                        int childWidth = child.getMeasuredWidth() + share;
                        if (childWidth < 0) {
                            childWidth = 0;
                        }

                        child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                                childHeightMeasureSpec);
                    }

                    // Only the width state bits of the remeasured child are merged.
                    childState = combineMeasuredStates(childState, getChildState(child)
                            & View.MEASURED_STATE_MASK);
                }

                // lineWidth is rebuilt as the sum of all visible children's margin boxes, whatever
                // line they sit on, and padding is added after the loop.
                if (isExactly) {
                    this.lineWidth += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                } else {
                    final int totalLength = this.lineWidth;
                    this.lineWidth = Math.max(totalLength, totalLength + child.getMeasuredWidth() + params.leftMargin
                            + params.rightMargin);
                }

                boolean matchHeightLocally = (heightMode != MeasureSpec.EXACTLY)
                        && (params.height == LayoutParams.MATCH_PARENT);

                final int margin = params.topMargin + params.bottomMargin;
                final int childHeight = child.getMeasuredHeight() + margin;
                largestChildHeight = Math.max(largestChildHeight, childHeight);
                maxHeight = Math.max(maxHeight,
                        matchHeightLocally ? margin : childHeight);

                allFillParent = (allFillParent && (params.height == LayoutParams.MATCH_PARENT));

                if (isModeChanged) {
                    final int childBaseline = child.getBaseline();
                    if (childBaseline != -1) {
                        // Translates the child's vertical gravity into an index
                        // in the range 0..3
                        final int gravity = (params.gravity < 0 ? defaultGravity : params.gravity)
                                & Gravity.VERTICAL_GRAVITY_MASK;
                        final int index = ((gravity >> Gravity.AXIS_Y_SHIFT) & ~Gravity.AXIS_SPECIFIED) >> 1;
                        maxBaselines[index] = Math.max(maxBaselines[index], childBaseline);
                        maxDescents[index] = Math.max(maxDescents[index], childHeight - childBaseline);
                    }
                }
            }

            this.lineWidth += horizontalPadding;
            if (maxBaselines[1] != -1 || maxBaselines[0] != -1 || maxBaselines[2] != -1 || maxBaselines[3] != -1) {
                final int ascent = Math.max(
                        maxBaselines[3],
                        Math.max(maxBaselines[0], Math.max(maxBaselines[1], maxBaselines[2])));
                final int descent = Math.max(
                        maxDescents[3],
                        Math.max(maxDescents[0], Math.max(maxDescents[1], maxDescents[2])));
                largestChildHeight = Math.max(largestChildHeight, ascent + descent);
            }
        } else {
            // No weight pass: with measure-with-largest-child and a non-exact width, each weighted
            // child is remeasured to exactly maxChildWidth, keeping its measured height.
            maxHeight = Math.max(maxHeight, weightedMaxHeight);

            if (weightSumAchieved && (widthMode != MeasureSpec.EXACTLY)) {
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);

                    if ((child == null) || (child.getVisibility() == View.GONE)) {
                        continue;
                    }

                    LayoutParams params = (LayoutParams) child
                            .getLayoutParams();

                    float childExtra = params.weight;
                    if (childExtra > 0) {

                        child.measure(
                                MeasureSpec.makeMeasureSpec(
                                        maxChildWidth,
                                        MeasureSpec.EXACTLY),
                                MeasureSpec
                                        .makeMeasureSpec(child.getMeasuredHeight(),
                                                MeasureSpec.EXACTLY));
                    }
                }
            }
        }

        // mTotalHeight still holds the line heights from the first pass; the remeasuring above
        // does not change it.
        mTotalHeight += this.getPaddingTop() + this.getPaddingBottom();

        // Final height is the summed lines plus vertical padding, at least the suggested minimum,
        // then resolved against the height spec.
        mTotalHeight = Math.max(mTotalHeight, getSuggestedMinimumHeight());
        Logger.error("wrap", "onMeasure maxLayoutHeight:" + mTotalHeight);

        // childState keeps width state in its top byte; shifting left by
        // MEASURED_HEIGHT_STATE_SHIFT moves the height state there for the height, and
        // resolveSizeAndState keeps only MEASURED_STATE_MASK bits.
        setMeasuredDimension((childState & MEASURED_STATE_MASK)
                        | widthSizeAndState,
                resolveSizeAndState(mTotalHeight, heightMeasureSpec,
                        (childState << MEASURED_HEIGHT_STATE_SHIFT)));

        // Runs after setMeasuredDimension because forceUniformHeight reads this layout's measured
        // height.
        if (matchWidth) {
            forceUniformHeight(count, widthMeasureSpec);
        }
    }


    /**
     * Hides View's static method of the same name. UNSPECIFIED keeps size, EXACTLY takes the spec
     * size, and AT_MOST takes the smaller, setting MEASURED_STATE_TOO_SMALL when the spec is
     * smaller: size 500 under AT_MOST 400 gives 400 with the flag. Only the state bits of
     * childMeasuredState are ORed in.
     */
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = size;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result | (childMeasuredState & MEASURED_STATE_MASK);
    }


    /**
     * @param index 子view在list中下标
     * @return divider是否可显示
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected boolean isDividerAt(int index) {
        // Before Honeycomb getShowDividers() is not called and no divider position is enabled.
        int showDividerPosition = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? getShowDividers()
                : 0;

        boolean ret = true;
        // Index 0 uses the beginning flag and index getChildCount(), one past the last child, the
        // end flag; onMeasure passes the child count for that end check.
        if (index == 0) {
            ret = ((showDividerPosition & SHOW_DIVIDER_BEGINNING) != 0);

        } else if (index == getChildCount()) {
            ret = ((showDividerPosition & SHOW_DIVIDER_END) != 0);
        } else {
            ret = ((showDividerPosition & SHOW_DIVIDER_MIDDLE) != 0);

            // A middle divider appears only when some earlier child is not GONE, so leading GONE
            // children produce no divider.
            if (ret) {
                // 需要显示，判断一下前面的是否全部都是隐藏的
                for (int i = index - 1; i >= 0; --i) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != View.GONE) {
                        return true;
                    }
                }
                return false;
            }
        }

        return ret;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int getDividerWidth() {
        // The divider drawable's intrinsic width on Jelly Bean and later, otherwise 0.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN
                && getDividerDrawable() != null ? getDividerDrawable().getIntrinsicWidth() : 0;
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // The child's specs come from the parent's specs less this layout's padding, the child's
        // margins and the used space.
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft()
                + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop()
                + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Merging is a plain bitwise OR of the state bits.
     */
    public static int combineMeasuredStates(int curState, int newState) {
        return curState | newState;
    }

    /**
     * Packs the child's width state bits with its height state bits shifted down by
     * MEASURED_HEIGHT_STATE_SHIFT; setMeasuredDimension shifts them back up for the height.
     */
    public final int getChildState(View child) {
        return (child.getMeasuredWidth() & MEASURED_STATE_MASK)
                | ((child.getMeasuredHeight() >> MEASURED_HEIGHT_STATE_SHIFT) & (MEASURED_STATE_MASK >> MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Remeasures each visible MATCH_PARENT-height child with an exact height from this layout's
     * measured height, less padding and margins. Its width is pinned to its measured width for the
     * call and then restored, so only the height changes.
     */
    private void forceUniformHeight(int count, int widthMeasureSpec) {
        int uniformMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(),
                MeasureSpec.EXACTLY);
        for (int i = 0; i < count; ++i) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = ((LayoutParams) child.getLayoutParams());
                if (lp.height == LayoutParams.MATCH_PARENT) {

                    final int oldWidth = lp.width;
                    lp.width = child.getMeasuredWidth();

                    this.measureChildWithMargins(child, widthMeasureSpec, 0, uniformMeasureSpec, 0);
                    lp.width = oldWidth;
                }
            }
        }
    }


    /**
     * Replays the measure walk: lengthX is the running right edge of the current line's margin
     * boxes, lengthY the top of the current line, and baseY the tallest child box seen on it plus
     * LINE_GAP.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = this.getChildCount();
        int lengthX = this.getPaddingLeft();
        int lengthY = this.getPaddingTop();
        // 当前行的高度
        int baseY = 0;
        for (int i = 0; i < count; i++) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // 得到布局子View实际要占的宽高
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Dividers advance the position as in onMeasure.
            if (isDividerAt(i)) {
                lengthX += getDividerWidth();
            }
            lengthX += width + params.leftMargin + params.rightMargin;
            // 如果宽度超出限制的话
            if (lengthX + this.getPaddingRight() > r - l) {
                // Break: the line would pass the right padding edge, so the divider just added is
                // dropped and the child starts a new line. For the first child baseY is still 0,
                // so a break there moves nothing down.
                lengthX = this.getPaddingLeft() + width + params.leftMargin + params.rightMargin;
                lengthY += baseY;
                baseY = 0;
            }
            // The newline marker breaks here as well, keeping layout in step with onMeasure.
            if (child instanceof TextView) {
                Object tag = child.getTag();
                if (tag != null && tag instanceof NotepaperLightText) {
                    NotepaperLightText tview = (NotepaperLightText) tag;
                    if (String.valueOf(tview.getName2()).equals("\n")) {
                        Logger.error("wrap", "换行view");

                        lengthX = this.getPaddingLeft() + width + params.leftMargin + params.rightMargin;
                        lengthY += baseY;
                        baseY = 0;
                    }
                }
            }

            // topY is the child's bottom edge, so mtop below comes out as lengthY plus topMargin.
            int topY = lengthY + height + params.topMargin; //当前view的最外层的底部
            // A line's height is its tallest margin box plus LINE_GAP; height 40 with margins 5
            // and 5 gives 52, added to lengthY at the next break.
            baseY = Math.max(baseY, params.topMargin + height + (params.bottomMargin) + LINE_GAP);

            Logger.error("wrap", "baseTop:"+lengthY+"   i:"+i+"  lengthX:"+lengthX+"   lengthY:"+topY+ "   height:" + height + "   width:" + width);

            // Left is taken back from the running right end, less the right margin. With padding 10,
            // leftMargin 4, width 50 and rightMargin 6, lengthX is 70 and the child spans 14..64.
            int mleft = lengthX - params.rightMargin - width;
            int mtop = topY - height;
            if (child instanceof TextView) {
                Object tag = child.getTag();
                if (tag != null && tag instanceof NotepaperLightText) {
                    NotepaperLightText tview = (NotepaperLightText) tag;
                    if (String.valueOf(tview.getName2()).equals("\n")) {
                        Logger.error("wrap", "onlayout换行view");
                        // The marker is laid out 1px wide; lengthX stays at the end of its
                        // measured margin box, so the next child follows it as in onMeasure.
                        width = 1;
                    }
                }
            }


            // The marker is placed with its narrowed width but its full measured height.
            this.layoutChild(child, mleft, mtop, width, height);

        }
    }

    /**
     * 按给定的左上角位置和宽高布局子view
     */
    private void layoutChild(View child, int mleft, int mtop, int width, int height) {
        child.layout(mleft, mtop, mleft + width, mtop + height);
    }
}

/*
 * Runs the effect-editing panel of the expression screen, where the user picks one of four effect
 * groups, an effect from a horizontal list, a colour mode and gradient direction for the normal
 * text and the stroke, palette colours, an alpha value and a stroke width. Each choice goes to the
 * ExpressionActivity.EffectListener given through setListener. Group switches go through onClick,
 * which swaps the visible panels and calls loadEffectGroup to fill the adapter from
 * ExpressionPendantRepository. selectGroupEffect and a Handler registered with the activity let
 * outside code push a group, an effect or an alpha value back into the panel. The first group
 * switch or effect choice that reaches checkFirstRun uses up a one-time SharedPreferences flag and
 * opens a confirmation dialog instead, whose confirm button replays the choice. setListener should
 * be called before the user can touch the controls, because several callbacks use listener without
 * a null check.
 */
package me.myfont.show.ui.expression;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.adapter.SpeciallyEffectAdapter;
import me.myfont.show.api.ExpressionPendantRepository;
import me.myfont.show.util.Logger;
import me.myfont.show.model.ExpressionTextStatus;
import me.myfont.show.model.SpeciallyEffect;
import me.myfont.show.view.ColorSeekBarHint;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.SeekBarHint;

public class ExpressionEffectFragment extends Fragment implements View.OnClickListener, SeekBarHint.HintFormatter {

    private static final String TAG = "ExpressionEffectFragmen";
    /**
     * Maximum for the alpha bar and all six colour bars, and the divisor in both percentage
     * formatters. The colour listeners divide by the same value written as the literal 255.
     */
    private static final int MAX_PROGRESS = 255;
    private SeekBarHint seekBar;
    private boolean ready;
    private final float initialScale = 1.5f;
    /**
     * Receives every alpha, effect, direction, colour and stroke-width change. Only
     * notifyEffectSelected checks it for null.
     */
    private ExpressionActivity.EffectListener listener;
    /**
     * Current stroke width multiplier. Because it is static, every instance shares it and it
     * survives recreation of the fragment. setScale and the two stroke buttons change it.
     */
    public static float scale = 1.5F;

    private ColorSeekBarHint normalStartColorSeekBar;
    private ColorSeekBarHint normalEndColorSeekBar;
    private ColorSeekBarHint strokeStartColorSeekBar;
    private ColorSeekBarHint strokeEndColorSeekBar;
    private ColorSeekBarHint noEffectNormalColorSeekBar;
    private ColorSeekBarHint noEffectStrokeColorSeekBar;
    /**
     * Colour strings loaded from R.array.seekbarcolors in initViews. Each colour bar turns its
     * progress into an index here and parses the entry with Color.parseColor, so every entry must
     * be in a format that method accepts.
     */
    private String[] seekBarColors;
    private View rootView;
    private Button normalNoneButton;
    private Button normalPureButton;
    private Button normalShadeButton;
    private Button strokeNoneButton;
    private Button strokePureButton;
    private Button strokeShadeButton;
    private LinearLayout normalColorLayout;
    private LinearLayout strokeColorLayout;
    private LinearLayout noEffectLayout;
    private View normalColorDrawerFl;
    private ImageView normalColorDrawerIv;
    private View strokeColorDrawerFl;
    private ImageView strokeColorDrawerIv;
    private LinearLayout normalColorFromLayout, normalColorToLayout;
    private LinearLayout strokeColorFromLayout, strokeColorToLayout;
    private Button topToBottomButton, leftToRightButton;
    private Button strokeTopToBottomButton, strokeLeftToRightButton;
    private Button strokeHarderButton, strokeLighterButton;
    private LinearLayout currentColorLayout1, currentColorLayout2, currentColorLayout3, currentColorLayout4;
    private LinearLayout noEffectCurrentColorLayout1, noEffectCurrentColorLayout2;
    private LinearLayout normalLayout,strokeLayout;
    private ImageView specialGroup1Iv, specialGroup2Iv, specialGroup3Iv, specialGroup4Iv;
    /**
     * Starts at 2 to match the programmatic click in onActivityCreated, so that first click does
     * not count as a switch and never reaches checkFirstRun.
     */
    private int currentGroup = 2;
    private SpeciallyEffectAdapter effectAdapter;
    private RecyclerView effectRecyclerView;

    /**
     * Message what codes for messageHandler. When msg.obj is null, the values 2 and 3 switch the
     * panel to the group-1 layout.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_FIRST = 1;
    private static final int STATE_SECOND = 2;
    private static final int STATE_THIRD = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_expressssion_effect, container, false);
        // initViews must run first, because initSeekBarListener attaches to the seekBar that
        // initViews looks up.
        initViews();
        initSeekBarListener();
        return rootView;
    }

    /**
     * Assigned in onActivityCreated rather than with the views. loadEffectGroup and
     * selectGroupEffect both read it, so neither may run before onActivityCreated.
     */
    private ExpressionPendantRepository effectManager;
    /**
     * initViews hands this Handler to ExpressionActivity so the activity can push state into the
     * panel. It is built without a Looper argument, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with a payload must carry an ExpressionTextStatus, or the cast fails. Its
            // alpha moves the alpha bar, and what 1 also sets ready.
            if (msg.obj != null) {
                ExpressionTextStatus textStatus = (ExpressionTextStatus) msg.obj;

                int alpha = textStatus.getAlpha();
                seekBar.setProgress(alpha);
                switch (msg.what) {
                    case 1:
                        ready = true;
                        break;
                    default:
                        break;
                }
            } else {
                // With no payload, codes 2 and 3 force the group-1 layout: icons reset, list
                // hidden, a null effect sent, shade buttons hidden and the no-effect colour panel
                // shown. Unlike a click on group 1, this path skips the first-run dialog and does
                // not reload the adapter.
                switch (msg.what) {
                    case STATE_SECOND:
                        currentGroup = 1;
                        resetGroupBackgrounds(null);
                        specialGroup1Iv.setBackgroundResource(R.mipmap.specially_effect_group_1_selected);
                        // The visibility is tested before the list is hidden below, so the scale
                        // returns to 1.5 only when the list was showing before this message.
                        if (effectRecyclerView.getVisibility() == View.VISIBLE) {
                            setScale(1.5F);
                        }
                        effectRecyclerView.setVisibility(View.GONE);
                        notifyEffectSelected(null, 0);
                        setShadeButtonsVisible(false);
                        normalLayout.setVisibility(View.GONE);
                        strokeLayout.setVisibility(View.GONE);
                        noEffectLayout.setVisibility(View.VISIBLE);
                        currentGroup = 1;
                        break;
                    case STATE_THIRD:
                        resetGroupBackgrounds(null);
                        specialGroup1Iv.setBackgroundResource(R.mipmap.specially_effect_group_1_selected);
                        if (effectRecyclerView.getVisibility() == View.VISIBLE) {
                            setScale(1.5F);
                        }
                        effectRecyclerView.setVisibility(View.GONE);
                        notifyEffectSelected(null, 0);
                        setShadeButtonsVisible(false);
                        normalLayout.setVisibility(View.GONE);
                        strokeLayout.setVisibility(View.GONE);
                        noEffectLayout.setVisibility(View.VISIBLE);
                        currentGroup = 1;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        effectManager = ExpressionPendantRepository.getInstance();

        // effectManager is assigned first because this click reaches loadEffectGroup. currentGroup
        // already equals 2, so the click skips checkFirstRun and builds the group-2 panel
        // directly.
        specialGroup2Iv.performClick();
    }

    /**
     * Forwards alpha bar changes to the listener. fromUser is ignored, so changes made by code,
     * such as the handler's setProgress, are forwarded the same way as drags.
     */
    private void initSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Logger.debug(TAG, "onProgressChanged -- >" + progress);
                listener.onAlphaChanged(progress);
            }
        });
    }

    /**
     * Looks up every view, wires the click and progress listeners, and applies the starting state:
     * alpha at 255, top-to-bottom selected for both text and stroke, the lighter button disabled,
     * and every colour thumb painted with palette entry 0.
     */
    private void initViews() {
        specialGroup1Iv = (ImageView) rootView.findViewById(R.id.fragment_expression_specially_effect_group_1_iv);
        specialGroup2Iv = (ImageView) rootView.findViewById(R.id.fragment_expression_specially_effect_group_2_iv);
        specialGroup3Iv = (ImageView) rootView.findViewById(R.id.fragment_expression_specially_effect_group_3_iv);
        specialGroup4Iv = (ImageView) rootView.findViewById(R.id.fragment_expression_specially_effect_group_4_iv);

        specialGroup1Iv.setOnClickListener(this);
        specialGroup2Iv.setOnClickListener(this);
        specialGroup3Iv.setOnClickListener(this);
        specialGroup4Iv.setOnClickListener(this);


        effectRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_expression_specially_effect_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal strip of effects; SpacingItemDecoration supplies the gaps between items.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setLayoutManager(mLayoutManager);
        effectRecyclerView.addItemDecoration(new SpacingItemDecoration());
        effectAdapter = new SpeciallyEffectAdapter();
        // Taps on list items go to effectClickListener, which may route them through the first-run
        // dialog.
        effectAdapter.setListener(effectClickListener);
        effectRecyclerView.setAdapter(effectAdapter);

        seekBar = (SeekBarHint) rootView.findViewById(R.id.expression_seek_bar);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setProgress(MAX_PROGRESS);
        // seekBarHintFormatter turns the 0 to 255 value into a percentage label.
        seekBar.setOnProgressChangeListener(seekBarHintFormatter);
        // The handler is registered only when the host is ExpressionActivity. In any other host,
        // no outside state messages reach this fragment.
        if (getActivity() instanceof ExpressionActivity) {
            ((ExpressionActivity) getActivity()).setStyleHandler(messageHandler);
        }

        normalNoneButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_normal_text_none_color);
        normalPureButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_normal_text_pure_color);
        normalShadeButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_normal_text_shade_color);

        normalNoneButton.setOnClickListener(this);
        normalPureButton.setOnClickListener(this);
        normalShadeButton.setOnClickListener(this);

        strokeNoneButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_stroke_text_none_color);
        strokePureButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_stroke_text_pure_color);
        strokeShadeButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_stroke_text_shade_color);

        strokeNoneButton.setOnClickListener(this);
        strokePureButton.setOnClickListener(this);
        strokeShadeButton.setOnClickListener(this);

        normalColorDrawerFl = rootView.findViewById(R.id.fragment_expression_normal_text_color_drawer_fl);
        normalColorDrawerFl.setOnClickListener(this);
        normalColorLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expression_normal_text_color_ll);
        strokeColorLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expression_stroke_text_color_ll);
        normalColorDrawerIv = (ImageView) rootView.findViewById(R.id.fragment_expression_normal_text_color_drawer_iv);
        strokeColorDrawerFl = rootView.findViewById(R.id.fragment_expression_stroke_text_color_drawer_fl);
        strokeColorDrawerFl.setOnClickListener(this);
        strokeColorDrawerIv = (ImageView) rootView.findViewById(R.id.fragment_expression_stroke_text_color_drawer_iv);

        normalColorFromLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expression_normal_text_color_from_ll);
        normalColorToLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expression_normal_text_color_to_ll);
        strokeColorFromLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expression_stroke_text_color_from_ll);
        strokeColorToLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expression_stroke_text_color_to_ll);

        topToBottomButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_top_to_bottom_bt);
        leftToRightButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_left_to_right_bt);
        // Only the selected look is set here. No onFlipChanged call is made for this starting
        // state.
        topToBottomButton.setSelected(true);
        topToBottomButton.setOnClickListener(this);
        leftToRightButton.setOnClickListener(this);

        strokeTopToBottomButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_stroke_top_to_bottom_bt);
        strokeLeftToRightButton = (Button) rootView.findViewById(R.id.fragment_expression_effect_stroke_left_to_right_bt);
        strokeTopToBottomButton.setSelected(true);
        strokeTopToBottomButton.setOnClickListener(this);
        strokeLeftToRightButton.setOnClickListener(this);

        strokeHarderButton = (Button) rootView.findViewById(R.id.expression_effect_stroke_harder);
        strokeLighterButton = (Button) rootView.findViewById(R.id.expression_effect_stroke_lighter);
        // 设置初始不可点击
        strokeLighterButton.setEnabled(false);
        strokeHarderButton.setOnClickListener(this);
        strokeLighterButton.setOnClickListener(this);

        // Must be loaded before the setThumbColor calls below, which read seekBarColors[0].
        seekBarColors = getResources().getStringArray(R.array.seekbarcolors);
        normalStartColorSeekBar = (ColorSeekBarHint) rootView.findViewById(R.id.normal_start_color_seek_bar);
        normalStartColorSeekBar.setMax(MAX_PROGRESS);
        setThumbColor(normalStartColorSeekBar, 0);
        normalStartColorSeekBar.setOnProgressChangeListener(normalStartColorListener);
        normalEndColorSeekBar = (ColorSeekBarHint) rootView.findViewById(R.id.normal_end_color_seek_bar);
        normalEndColorSeekBar.setMax(MAX_PROGRESS);
        setThumbColor(normalEndColorSeekBar, 0);
        normalEndColorSeekBar.setOnProgressChangeListener(normalEndColorListener);

        strokeStartColorSeekBar = (ColorSeekBarHint) rootView.findViewById(R.id.stroke_start_color_seek_bar);
        strokeStartColorSeekBar.setMax(MAX_PROGRESS);
        setThumbColor(strokeStartColorSeekBar, 0);
        strokeStartColorSeekBar.setOnProgressChangeListener(strokeStartColorListener);
        strokeEndColorSeekBar = (ColorSeekBarHint) rootView.findViewById(R.id.stroke_end_color_seek_bar);
        strokeEndColorSeekBar.setMax(MAX_PROGRESS);
        setThumbColor(strokeEndColorSeekBar, 0);
        strokeEndColorSeekBar.setOnProgressChangeListener(strokeEndColorListener);

        currentColorLayout1 = (LinearLayout) rootView.findViewById(R.id.current_color_ll1);
        currentColorLayout2 = (LinearLayout) rootView.findViewById(R.id.current_color_ll2);
        currentColorLayout3 = (LinearLayout) rootView.findViewById(R.id.current_color_ll3);
        currentColorLayout4 = (LinearLayout) rootView.findViewById(R.id.current_color_ll4);

        normalLayout = (LinearLayout) rootView.findViewById(R.id.normal_ll);
        strokeLayout = (LinearLayout) rootView.findViewById(R.id.stroke_ll);

        noEffectLayout = (LinearLayout) rootView.findViewById(R.id.no_effect_ll);
        noEffectNormalColorSeekBar = (ColorSeekBarHint) rootView.findViewById(R.id.no_effect_normal_color_seek_bar);
        noEffectNormalColorSeekBar.setMax(MAX_PROGRESS);
        setThumbColor(noEffectNormalColorSeekBar, 0);
        noEffectNormalColorSeekBar.setOnProgressChangeListener(noEffectNormalColorListener);
        noEffectStrokeColorSeekBar = (ColorSeekBarHint) rootView.findViewById(R.id.no_effect_stroke_color_seek_bar);
        noEffectStrokeColorSeekBar.setMax(MAX_PROGRESS);
        setThumbColor(noEffectStrokeColorSeekBar, 0);
        noEffectStrokeColorSeekBar.setOnProgressChangeListener(noEffectStrokeColorListener);

        noEffectCurrentColorLayout1 = (LinearLayout) rootView.findViewById(R.id.no_effect_current_color_ll1);
        noEffectCurrentColorLayout2 = (LinearLayout) rootView.findViewById(R.id.no_effect_current_color_ll2);
    }

    /**
     * Adds a right-hand gap after each effect item, sized by expression_specially_bg_item_divider.
     * When parent.getChildAdapterPosition(view) returns 2, no gap is added.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 2) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, getResources().getDimensionPixelSize(R.dimen.expression_specially_bg_item_divider), 0);
            }
        }
    }

    /**
     * The only place that null-checks listener before using it. effect may be null: group 1, the
     * handler and loadEffectGroup pass null with position 0.
     */
    private void notifyEffectSelected(SpeciallyEffect effect, int position) {
        if (listener != null) {
            listener.onEffectSelected(effect, position);
        }
    }

    /**
     * The || short-circuits, so an item whose image is notepaper_edit_right_selected is forwarded
     * at once without touching the first-run flag. Any other item calls checkFirstRun; the single
     * call that returns true opens the dialog instead of applying the effect. Confirming the
     * dialog forwards the same effect with position 0, not its list position.
     */
    private SpeciallyEffectAdapter.OnEffectSelectedListener effectClickListener = new SpeciallyEffectAdapter.OnEffectSelectedListener() {
        @Override
        public void onEffectSelected(SpeciallyEffect effect, int position) {

            if(effect.getImageResId()== R.mipmap.notepaper_edit_right_selected || !checkFirstRun()){
                notifyEffectSelected(effect, position);
            }else{
                //第一次使用，点击特效给出提示
                showConfirmDialog(5,null,effect);

            }
        }
    };



    public void setListener(ExpressionActivity.EffectListener listener) {
        this.listener = listener;
    }

    /**
     * Used by the alpha bar in initViews. It gives the same result as the fragment's own
     * formatProgress below.
     */
    SeekBarHint.HintFormatter seekBarHintFormatter = new SeekBarHint.HintFormatter() {

        @Override
        public String formatProgress(SeekBarHint seekBar, int progress) {
            // The division is done in float and the result is truncated. Progress 128 gives
            // 128/255 = 0.502, times 100 is 50.2, shown as "50%". Progress 255 gives "100%" and
            // progress 0 gives "0%".
            return (int) (((float) progress / MAX_PROGRESS) * 100) + "%";
        }
    };

    @Override
    public String formatProgress(SeekBarHint seekBar, int progress) {
        return (int) (((float) progress / MAX_PROGRESS) * 100) + "%";
    }

    /**
     * One click handler for the group icons, colour-mode buttons, colour drawers, gradient
     * direction buttons and stroke width buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_expression_specially_effect_group_1_iv:

                // checkFirstRun is evaluated only when switching to another group, so tapping the
                // active group never uses up the flag. If it returns true, the switch is deferred
                // to the dialog. Its confirm button clicks this icon again, checkFirstRun now
                // returns false, and the else branch runs.
                if(currentGroup!=1  && checkFirstRun()){
                    showConfirmDialog(1,v,null);
                }else{
                    resetGroupBackgrounds(v);
                    specialGroup1Iv.setBackgroundResource(R.mipmap.specially_effect_group_1_selected);
                    // This tests the list before loadEffectGroup hides it, so the stroke scale
                    // returns to 1.5 only when the list was visible before the switch.
                    if (effectRecyclerView.getVisibility() == View.VISIBLE) {
                        setScale(1.5F);
                    }
                    // Reads the group id from this icon's tag, which must be a numeric string. It
                    // fills the adapter and reports any stored selection.
                    loadEffectGroup(v);
                    // INVISIBLE rather than GONE keeps the shade buttons' space, so the none and
                    // pure buttons do not move.
                    setShadeButtonsVisible(false);
                    normalLayout.setVisibility(View.GONE);
                    strokeLayout.setVisibility(View.GONE);
                    noEffectLayout.setVisibility(View.VISIBLE);
                    currentGroup = 1;
                }
                break;
            case R.id.fragment_expression_specially_effect_group_2_iv:

                if(currentGroup!=2 && checkFirstRun()){
                    showConfirmDialog(2,v,null);
                }else{
                    resetGroupBackgrounds(v);
                    specialGroup2Iv.setBackgroundResource(R.mipmap.specially_effect_group_2_selected);
                    // This is the opposite test from group 1: the scale resets only when the list
                    // was hidden before this switch, as it is in group 1.
                    if (effectRecyclerView.getVisibility() != View.VISIBLE) {
                        setScale(1.5F);
                    }
                    loadEffectGroup(v);
                    setShadeButtonsVisible(true);
                    normalLayout.setVisibility(View.VISIBLE);
                    strokeLayout.setVisibility(View.VISIBLE);
                    noEffectLayout.setVisibility(View.GONE);
                    currentGroup = 2;
                }
                break;
            case R.id.fragment_expression_specially_effect_group_3_iv:

                if(currentGroup!=3 && checkFirstRun()){
                    showConfirmDialog(3,v,null);
                }else{
                    resetGroupBackgrounds(v);
                    specialGroup3Iv.setBackgroundResource(R.mipmap.specially_effect_group_3_selected);
                    if (effectRecyclerView.getVisibility() != View.VISIBLE) {
                        setScale(1.5F);
                    }
                    loadEffectGroup(v);
                    setShadeButtonsVisible(true);
                    normalLayout.setVisibility(View.VISIBLE);
                    strokeLayout.setVisibility(View.VISIBLE);
                    noEffectLayout.setVisibility(View.GONE);
                    currentGroup = 3;
                }
                break;
            case R.id.fragment_expression_specially_effect_group_4_iv:

                if(currentGroup!=4 && checkFirstRun()){
                    showConfirmDialog(4,v,null);
                }else{
                    resetGroupBackgrounds(v);
                    specialGroup4Iv.setBackgroundResource(R.mipmap.specially_effect_group_4_selected);
                    if (effectRecyclerView.getVisibility() != View.VISIBLE) {
                        setScale(1.5F);
                    }
                    loadEffectGroup(v);
                    setShadeButtonsVisible(true);
                    normalLayout.setVisibility(View.VISIBLE);
                    strokeLayout.setVisibility(View.VISIBLE);
                    noEffectLayout.setVisibility(View.GONE);
                    currentGroup = 4;
                }
                break;
            case R.id.fragment_expression_specially_effect_drawer_fl:
                String drawer = (String) v.getTag();
                if (!TextUtils.isEmpty(drawer)) {
                    if (drawer.equals("1")) {
                        v.setTag("0");
                        effectRecyclerView.setVisibility(View.GONE);
                    } else {
                        v.setTag("1");
                        effectRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.fragment_expression_effect_top_to_bottom_bt:
                topToBottomButton.setSelected(true);
                leftToRightButton.setSelected(false);
                // The second argument picks the target: 0 for the normal text here, 1 for the
                // stroke in the stroke cases below.
                listener.onFlipChanged(true, 0);
                break;
            case R.id.fragment_expression_effect_left_to_right_bt:
                topToBottomButton.setSelected(false);
                leftToRightButton.setSelected(true);
                listener.onFlipChanged(false, 0);
                break;
            case R.id.fragment_expression_effect_normal_text_none_color:
                // None hides both colour rows, Pure shows only the start row, and Shade shows
                // both. Each mode also opens the colour panel if it is closed. These mode buttons
                // only change visibility and send nothing to the listener.
                normalNoneButton.setSelected(true);
                normalPureButton.setSelected(false);
                normalShadeButton.setSelected(false);
                normalColorFromLayout.setVisibility(View.GONE);
                normalColorToLayout.setVisibility(View.GONE);
                expandNormalColorPanel();
                break;
            case R.id.fragment_expression_effect_normal_text_pure_color:
                normalNoneButton.setSelected(false);
                normalPureButton.setSelected(true);
                normalShadeButton.setSelected(false);
                normalColorFromLayout.setVisibility(View.VISIBLE);
                normalColorToLayout.setVisibility(View.GONE);
                expandNormalColorPanel();
                break;
            case R.id.fragment_expression_effect_normal_text_shade_color:
                normalNoneButton.setSelected(false);
                normalPureButton.setSelected(false);
                normalShadeButton.setSelected(true);
                normalColorFromLayout.setVisibility(View.VISIBLE);
                normalColorToLayout.setVisibility(View.VISIBLE);
                expandNormalColorPanel();
                break;
            case R.id.fragment_expression_normal_text_color_drawer_fl:
                // The drawer's tag holds "1" while its panel is open and "0" while closed, and
                // each tap flips it. A null or empty tag leaves the panel as it is.
                String normalColorDrawer = (String) v.getTag();
                if (!TextUtils.isEmpty(normalColorDrawer)) {
                    if (normalColorDrawer.equals("1")) {
                        v.setTag("0");
                        normalColorDrawerIv.setImageResource(R.mipmap.click_show_icon);
                        normalColorLayout.setVisibility(View.GONE);
                    } else {
                        v.setTag("1");
                        normalColorDrawerIv.setImageResource(R.mipmap.click_hide_icon);
                        normalColorLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.fragment_expression_effect_stroke_top_to_bottom_bt:
                strokeTopToBottomButton.setSelected(true);
                strokeLeftToRightButton.setSelected(false);
                listener.onFlipChanged(true, 1);
                break;
            case R.id.fragment_expression_effect_stroke_left_to_right_bt:
                strokeTopToBottomButton.setSelected(false);
                strokeLeftToRightButton.setSelected(true);
                listener.onFlipChanged(false, 1);
                break;
            case R.id.fragment_expression_effect_stroke_text_none_color:
                // Same three modes as the normal text buttons, applied to the stroke colour rows
                // and the stroke panel.
                strokeNoneButton.setSelected(true);
                strokePureButton.setSelected(false);
                strokeShadeButton.setSelected(false);
                strokeColorFromLayout.setVisibility(View.GONE);
                strokeColorToLayout.setVisibility(View.GONE);
                expandStrokeColorPanel();
                break;
            case R.id.fragment_expression_effect_stroke_text_pure_color:
                strokeNoneButton.setSelected(false);
                strokePureButton.setSelected(true);
                strokeShadeButton.setSelected(false);
                strokeColorFromLayout.setVisibility(View.VISIBLE);
                strokeColorToLayout.setVisibility(View.GONE);
                expandStrokeColorPanel();
                break;
            case R.id.fragment_expression_effect_stroke_text_shade_color:
                strokeNoneButton.setSelected(false);
                strokePureButton.setSelected(false);
                strokeShadeButton.setSelected(true);
                strokeColorFromLayout.setVisibility(View.VISIBLE);
                strokeColorToLayout.setVisibility(View.VISIBLE);
                expandStrokeColorPanel();
                break;
            case R.id.fragment_expression_stroke_text_color_drawer_fl:
                String strokeColorDrawer = (String) v.getTag();
                if (!TextUtils.isEmpty(strokeColorDrawer)) {
                    if (strokeColorDrawer.equals("1")) {
                        v.setTag("0");
                        strokeColorDrawerIv.setImageResource(R.mipmap.click_show_icon);
                        strokeColorLayout.setVisibility(View.GONE);
                    } else {
                        v.setTag("1");
                        strokeColorDrawerIv.setImageResource(R.mipmap.click_hide_icon);
                        strokeColorLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.expression_effect_stroke_lighter:
                strokeHarderButton.setEnabled(true);
                // The bound is tested on the value before the 0.5 step. From 1.5, the button stays
                // enabled at 1.0 and 0.5, and is disabled by the click that takes scale from 0.5
                // to 0.0.
                if (scale < 1) {
                    strokeLighterButton.setEnabled(false);
                } else {
                    strokeLighterButton.setEnabled(true);
                }
                scale -= 0.5;
                listener.onStrokeWidthChanged(scale);
                break;
            case R.id.expression_effect_stroke_harder:
                strokeLighterButton.setEnabled(true);
                // The upper side follows the same order. A click at 5.0 leaves the button enabled
                // and gives 5.5; the next click disables it and gives 6.0.
                if (scale > 5) {
                    strokeHarderButton.setEnabled(false);
                } else {
                    strokeHarderButton.setEnabled(true);
                }
                scale += 0.5;
                listener.onStrokeWidthChanged(scale);
                break;
            default:
                break;
        }

    }

    /**
     * Reads "isFirstRun" from the private "share" preferences, with true as the default. On true,
     * it writes false with a synchronous commit before returning. It therefore answers true once
     * for the stored preferences, and false on every later call from group icons and effect items
     * alike.
     */
    private boolean checkFirstRun() {
        boolean isFirstRun;
        SharedPreferences sp = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
        isFirstRun = sp.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sp.edit();
        if (isFirstRun) {
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            return true;
        }
        return false;
    }

    private void resetScale() {
        scale = initialScale;
        strokeHarderButton.setEnabled(true);
        strokeLighterButton.setEnabled(true);
    }

    /**
     * The parameter shadows the static field, hence the qualified name. Unlike the stroke buttons,
     * the bounds are tested after assigning: 1.5 leaves both buttons enabled, a value below 1
     * disables lighter, and a value above 5 disables harder.
     */
    private void setScale(float scale) {
        ExpressionEffectFragment.scale = scale;
        if (ExpressionEffectFragment.scale < 1f) {
            strokeLighterButton.setEnabled(false);
        } else {
            strokeLighterButton.setEnabled(true);
        }
        if (ExpressionEffectFragment.scale > 5f) {
            strokeHarderButton.setEnabled(false);
        } else {
            strokeHarderButton.setEnabled(true);
        }
    }

    /**
     * Opens the stroke colour panel only when its drawer tag is "0"; it never closes it. The tag
     * must be non-null, because equals is called on it.
     */
    private void expandStrokeColorPanel() {
        String colorDrawer = (String) strokeColorDrawerFl.getTag();
        if (colorDrawer.equals("0")) {
            strokeColorDrawerFl.setTag("1");
            strokeColorDrawerIv.setImageResource(R.mipmap.click_hide_icon);
            strokeColorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as expandStrokeColorPanel, for the normal text drawer; the tag must likewise be
     * non-null.
     */
    private void expandNormalColorPanel() {
        String colorDrawer = (String) normalColorDrawerFl.getTag();
        if (colorDrawer.equals("0")) {
            normalColorDrawerFl.setTag("1");
            normalColorDrawerIv.setImageResource(R.mipmap.click_hide_icon);
            normalColorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setShadeButtonsVisible(boolean isVisible) {
        if (isVisible) {
            normalShadeButton.setVisibility(View.VISIBLE);
            strokeShadeButton.setVisibility(View.VISIBLE);
        } else {
            normalShadeButton.setVisibility(View.INVISIBLE);
            strokeShadeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException if the tag is null or not numeric. Tag 1 hides
     * the list and sends a null effect; any other id shows the list.
     */
    private void loadEffectGroup(final View group) {

        Integer tag = Integer.valueOf((String) group.getTag());
        if (tag == 1) {
            effectRecyclerView.setVisibility(View.GONE);
            notifyEffectSelected(null, 0);
        }else{
            effectRecyclerView.setVisibility(View.VISIBLE);
        }

        // Each effect already flagged as selected in the repository list is reported with position
        // 0. A group with a stored selection therefore reapplies it as soon as the group is shown,
        // after the null notification in the group-1 case.
        ArrayList<SpeciallyEffect> effects = effectManager.getSpecialEffects(tag);
        for(SpeciallyEffect effect:effects){
            if(effect.isSelected()){
                notifyEffectSelected(effect,0);
            }
        }
        effectAdapter.setEffects(effects);
        effectAdapter.notifyDataSetChanged();
    }

    /**
     * Lets outside code show a group and mark one of its effects without the first-run dialog. It
     * does nothing until onCreateView has created the list. groupId -1 hides the list. Groups 2 to
     * 4 also update the icons and panels, while other ids change only the list and the selection
     * flags.
     */
    public void selectGroupEffect(int groupId, int effectIndex) {
        Log.e("aaa","groupId:"+groupId+"_"+effectIndex);
        if (effectRecyclerView != null) {
            if(groupId == -1){
                effectRecyclerView.setVisibility(View.GONE);
            }else{
                effectRecyclerView.setVisibility(View.VISIBLE);
            }
            ArrayList<SpeciallyEffect> effects = effectManager.getSpecialEffects(groupId);
            // An empty list leaves the panel untouched. Otherwise all flags are cleared and
            // effectIndex is marked, so it must be a valid index into this group's list.
            if (effects.size() > 0) {
                for(SpeciallyEffect effect:effects){
                    effect.setSelected(false);
                }
                effects.get(effectIndex).setSelected(true);
                switch (groupId) {
                    case 2:
                        resetGroupBackgrounds(null);
                        specialGroup2Iv.setBackgroundResource(R.mipmap.specially_effect_group_2_selected);
                        if (effectRecyclerView.getVisibility() != View.VISIBLE) {
                            setScale(1.5F);
                        }
                        setShadeButtonsVisible(true);
                        normalLayout.setVisibility(View.VISIBLE);
                        strokeLayout.setVisibility(View.VISIBLE);
                        noEffectLayout.setVisibility(View.GONE);
                        currentGroup = 2;
                        break;
                    case 3:
                        resetGroupBackgrounds(null);
                        specialGroup3Iv.setBackgroundResource(R.mipmap.specially_effect_group_3_selected);
                        if (effectRecyclerView.getVisibility() != View.VISIBLE) {
                            setScale(1.5F);
                        }
                        setShadeButtonsVisible(true);
                        normalLayout.setVisibility(View.VISIBLE);
                        strokeLayout.setVisibility(View.VISIBLE);
                        noEffectLayout.setVisibility(View.GONE);
                        currentGroup = 3;
                        break;
                    case 4:
                        resetGroupBackgrounds(null);
                        specialGroup4Iv.setBackgroundResource(R.mipmap.specially_effect_group_4_selected);
                        if (effectRecyclerView.getVisibility() != View.VISIBLE) {
                            setScale(1.5F);
                        }
                        setShadeButtonsVisible(true);
                        normalLayout.setVisibility(View.VISIBLE);
                        strokeLayout.setVisibility(View.VISIBLE);
                        noEffectLayout.setVisibility(View.GONE);
                        currentGroup = 4;
                        break;
                    default:
                        break;
                }
                effectAdapter.setEffects(effects);

                effectAdapter.notifyDataSetChanged();
                // Reports the marked effect with position 1, where loadEffectGroup reports with 0.
                for(SpeciallyEffect effect:effects){
                    if(effect.isSelected()){
                        notifyEffectSelected(effect,1);
                    }
                }


            }
        }
    }

    /**
     * Puts all four icons back to their normal image so the caller can then mark one as selected.
     * The v parameter is not read, so passing null or the clicked view gives the same result.
     */
    private void resetGroupBackgrounds(View v) {

        specialGroup1Iv.setBackgroundResource(R.mipmap.specially_effect_group_1_normal);
        specialGroup2Iv.setBackgroundResource(R.mipmap.specially_effect_group_2_normal);
        specialGroup3Iv.setBackgroundResource(R.mipmap.specially_effect_group_3_normal);
        specialGroup4Iv.setBackgroundResource(R.mipmap.specially_effect_group_4_normal);
    }

    /**
     * Maps a 0 to 255 position to a palette entry, paints the thumb and the preview swatch, and
     * returns the colour string for the hint.
     */
    ColorSeekBarHint.ColorChangeListener normalStartColorListener = new ColorSeekBarHint.ColorChangeListener() {

        // Kept between calls so that onColorSelected reports the colour last shown during the
        // drag. It stays 0 until the first progress callback.
        int index = 0;

        @Override
        public String onColorProgress(ColorSeekBarHint seekBar, int process) {
            // The product is divided as integers before Math.ceil. With a 10-entry palette,
            // progress 128 gives 1280/255 = 5. Progress 255 gives 10, which the check below moves
            // back to 9, the last entry.
            index = (int) Math.ceil(seekBarColors.length * process / 255);
            if (index == seekBarColors.length) {
                index--;
            }
            setThumbColor(seekBar, index);
            currentColorLayout1.setBackgroundColor(Color.parseColor(seekBarColors[index]));
            return seekBarColors[index];
        }

        @Override
        public void onColorSelected(ColorSeekBarHint seekBar) {
            // Slot 1 marks the normal text start colour. The other listeners report 2 to 6, in
            // order: normal end, stroke start, stroke end, no-effect normal, no-effect stroke.
            listener.onColorChanged(Color.parseColor(seekBarColors[index]), 1);
        }
    };

    /**
     * Same mapping as normalStartColorListener, previewed in currentColorLayout2 and reported as
     * slot 2.
     */
    ColorSeekBarHint.ColorChangeListener normalEndColorListener = new ColorSeekBarHint.ColorChangeListener() {

        int index = 0;

        @Override
        public String onColorProgress(ColorSeekBarHint seekBar, int process) {
            index = (int) Math.ceil(seekBarColors.length * process / 255);
            if (index == seekBarColors.length) {
                index--;
            }
            setThumbColor(seekBar, index);
            currentColorLayout2.setBackgroundColor(Color.parseColor(seekBarColors[index]));
            return seekBarColors[index];
        }

        @Override
        public void onColorSelected(ColorSeekBarHint seekBar) {
            listener.onColorChanged(Color.parseColor(seekBarColors[index]), 2);
        }
    };

    /**
     * Same mapping for the stroke start bar, previewed in currentColorLayout3 and reported as slot
     * 3.
     */
    ColorSeekBarHint.ColorChangeListener strokeStartColorListener = new ColorSeekBarHint.ColorChangeListener() {

        int index = 0;

        @Override
        public String onColorProgress(ColorSeekBarHint seekBar, int process) {
            index = (int) Math.ceil(seekBarColors.length * process / 255);
            if (index == seekBarColors.length) {
                index--;
            }
            setThumbColor(seekBar, index);
            currentColorLayout3.setBackgroundColor(Color.parseColor(seekBarColors[index]));
            return seekBarColors[index];
        }

        @Override
        public void onColorSelected(ColorSeekBarHint seekBar) {
            listener.onColorChanged(Color.parseColor(seekBarColors[index]), 3);
        }
    };

    /**
     * Same mapping for the stroke end bar, previewed in currentColorLayout4 and reported as slot
     * 4.
     */
    ColorSeekBarHint.ColorChangeListener strokeEndColorListener = new ColorSeekBarHint.ColorChangeListener() {

        int index = 0;

        @Override
        public String onColorProgress(ColorSeekBarHint seekBar, int process) {
            index = (int) Math.ceil(seekBarColors.length * process / 255);
            if (index == seekBarColors.length) {
                index--;
            }
            setThumbColor(seekBar, index);
            currentColorLayout4.setBackgroundColor(Color.parseColor(seekBarColors[index]));
            return seekBarColors[index];
        }

        @Override
        public void onColorSelected(ColorSeekBarHint seekBar) {
            listener.onColorChanged(Color.parseColor(seekBarColors[index]), 4);
        }
    };

    /**
     * Same mapping for the no-effect panel's normal text bar, shown while group 1 is active,
     * previewed in noEffectCurrentColorLayout1 and reported as slot 5.
     */
    ColorSeekBarHint.ColorChangeListener noEffectNormalColorListener = new ColorSeekBarHint.ColorChangeListener() {

        int index = 0;

        @Override
        public String onColorProgress(ColorSeekBarHint seekBar, int process) {
            index = (int) Math.ceil(seekBarColors.length * process / 255);
            if (index == seekBarColors.length) {
                index--;
            }
            setThumbColor(seekBar, index);
            noEffectCurrentColorLayout1.setBackgroundColor(Color.parseColor(seekBarColors[index]));
            return seekBarColors[index];
        }

        @Override
        public void onColorSelected(ColorSeekBarHint seekBar) {
            listener.onColorChanged(Color.parseColor(seekBarColors[index]), 5);
        }
    };

    /**
     * Same mapping for the no-effect panel's stroke bar, previewed in noEffectCurrentColorLayout2
     * and reported as slot 6.
     */
    ColorSeekBarHint.ColorChangeListener noEffectStrokeColorListener = new ColorSeekBarHint.ColorChangeListener() {

        int index = 0;

        @Override
        public String onColorProgress(ColorSeekBarHint seekBar, int process) {
            index = (int) Math.ceil(seekBarColors.length * process / 255);
            if (index == seekBarColors.length) {
                index--;
            }
            setThumbColor(seekBar, index);
            noEffectCurrentColorLayout2.setBackgroundColor(Color.parseColor(seekBarColors[index]));
            return seekBarColors[index];
        }

        @Override
        public void onColorSelected(ColorSeekBarHint seekBar) {
            listener.onColorChanged(Color.parseColor(seekBarColors[index]), 6);
        }
    };

    /**
     * SeekBar.getThumb exists only from API 16 (JELLY_BEAN), so older devices leave the thumb
     * unchanged. The cast requires the thumb drawable to be a GradientDrawable, and index must lie
     * within seekBarColors.
     */
    private void setThumbColor(ColorSeekBarHint seekBar, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable thumb = (GradientDrawable) seekBar.getThumb();
            thumb.setColor(Color.parseColor(seekBarColors[index]));
        }
    }

    /**
     * Codes 1 to 4 replay the matching icon click, which now applies because checkFirstRun has
     * already cleared the flag. Code 5 forwards the held effect. Cancel only dismisses, leaving
     * the previous group and effect in place, and since the flag is already cleared, the next
     * choice applies without asking.
     */
    private void showConfirmDialog(final int group,final View v,final SpeciallyEffect effect){

        final ConfirmDialog dialog  = ConfirmDialog.create(getActivity());
        dialog.setTitleText(getString(R.string.prompt));
        dialog.setMessageText(getString(R.string.effect_confrim));
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.dialog_confrim),null,new ConfirmDialog.ConfirmListener(){

            @Override
            public void onClick(View button, DialogInterface dialogInterface){
                dialog.dismiss();
                switch (group) {
                    case 1:
                        specialGroup1Iv.performClick();
                        break;
                    case 2:
                        specialGroup2Iv.performClick();
                        break;
                    case 3:
                        specialGroup3Iv.performClick();
                        break;
                    case 4:
                        specialGroup4Iv.performClick();
                        break;
                    case 5:
                        notifyEffectSelected(effect, 0);
                        break;
                    default:
                        break;
                }

            }
        });
        dialog.setCancelButton(getString(R.string.dialog_cancel),null,null,new ConfirmDialog.CancelListener(){
            @Override
            public void onClick(View button, DialogInterface dialogInterface){
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

/*
 * Lets the user pick a text fill colour and a text stroke colour, each with its own alpha. A radio
 * group switches colorMode between the two. The colour pad sets the RGB and the seek bar sets the
 * transparency of whichever colour the mode selects, with progress 0 meaning opaque. Only fill
 * colour changes are reported, through OnTextColorPickedListener on the attaching activity; stroke
 * edits stay in strokeColor. The mode, both alphas and both colours are written in
 * onSaveInstanceState and read back in onCreateView and again in onViewStateRestored, and
 * subclasses reuse inflateLayout and the protected views to build a different panel.
 */
package com.nordetix.picflow.sticker.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.nordetix.picflow.R;

/**
 * The Class TextColorPickFragment.
 */
public class TextColorPickFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ColorPadView.OnColorPickingListener {

    private static final int COLOR_MODE_INNER = 1;

    private static final int COLOR_MODE_OUTTER = 2;

    private final String KEY_MODE = "mode";

    private final String KEY_COLOR_ALPHA = "color_alpha";

    private final String KEY_STROKE_ALPHA = "stroke_alpha";

    private final String KEY_TEXT_COLOR = "text_color";

    private final String KEY_STROKE_COLOR = "stroke_color";

    private static final String PARAM_KEY_TEXT_COLOR = "text_color";

    /**
     * Selects which colour the bar and the pad edit: COLOR_MODE_INNER for the text fill,
     * COLOR_MODE_OUTTER for the stroke.
     */
    private int colorMode = COLOR_MODE_INNER;

    /**
     * Alphas 0..255 of fill and stroke; each bar or pad change writes them into the alpha byte of
     * textColor and strokeColor.
     */
    private int textColorAlpha = 255;

    private int strokeColorAlpha = 255;

    private int textColor = 0;

    /**
     * Opaque white until the user picks a stroke colour.
     */
    private int strokeColor = 0xffffffff;

    protected RadioGroup colorTypeRadioGroup;

    protected ImageButton mButtonStrokeColorClear;

    protected SeekBar colorSeekBar;

    protected ColorPadView gridView;

    private OnTextColorPickedListener mListener;

    /**
     * The listener interface for receiving picked text colors. The attaching activity implements this interface to
     * be notified.
     */
    public interface OnTextColorPickedListener {

        /**
         * On text color picked.
         *
         * @param textColor
         *            the text color
         */
        public void onTextColorPicked(int textColor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // gridView is only assigned in inflateLayout, so it is null here if no view was ever
        // created.
        if (gridView != null) {
            gridView.release();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView and reads the same keys again; it updates only the fields, not
        // the bar or the radio group already positioned from them.
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_MODE)) {
                colorMode = savedInstanceState.getInt(KEY_MODE);
            }
            if (savedInstanceState.containsKey(KEY_COLOR_ALPHA)) {
                textColorAlpha = savedInstanceState.getInt(KEY_COLOR_ALPHA);
            }
            if (savedInstanceState.containsKey(KEY_STROKE_ALPHA)) {
                strokeColorAlpha = savedInstanceState.getInt(KEY_STROKE_ALPHA);
            }
            if (savedInstanceState.containsKey(KEY_TEXT_COLOR)) {
                textColor = savedInstanceState.getInt(KEY_TEXT_COLOR);
            }
            if (savedInstanceState.containsKey(KEY_STROKE_COLOR)) {
                strokeColor = savedInstanceState.getInt(KEY_STROKE_COLOR);
            }
        }
    }

    /**
     * New instance.
     *
     * @param textColor
     *            the text color
     * @return the text color pick fragment
     */
    public static TextColorPickFragment newInstance(int textColor) {
        TextColorPickFragment fragment = new TextColorPickFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_KEY_TEXT_COLOR, textColor);
        fragment.setArguments(args);
        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the argument is absent, which gives fully transparent
        // black.
        textColor = getArguments().getInt(PARAM_KEY_TEXT_COLOR);
        textColorAlpha = getCurrentTextColorAlpha();
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays null if the activity does not implement the interface, and fill picks
        // then go unreported.
        if (activity instanceof OnTextColorPickedListener) {
            mListener = (OnTextColorPickedListener) activity;
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container);
        gridView.setOnColorPickingListener(this);
        // A saved state takes priority over the arguments; without one, the fill alpha comes from
        // textColor and the stroke alpha is reset to opaque.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_MODE)) {
                colorMode = savedInstanceState.getInt(KEY_MODE);
            }
            if (savedInstanceState.containsKey(KEY_COLOR_ALPHA)) {
                textColorAlpha = savedInstanceState.getInt(KEY_COLOR_ALPHA);
            }
            if (savedInstanceState.containsKey(KEY_STROKE_ALPHA)) {
                strokeColorAlpha = savedInstanceState.getInt(KEY_STROKE_ALPHA);
            }
            if (savedInstanceState.containsKey(KEY_TEXT_COLOR)) {
                textColor = savedInstanceState.getInt(KEY_TEXT_COLOR);
            }
            if (savedInstanceState.containsKey(KEY_STROKE_COLOR)) {
                strokeColor = savedInstanceState.getInt(KEY_STROKE_COLOR);
            }
        } else {
            textColorAlpha = getCurrentTextColorAlpha();
            strokeColorAlpha = getCurrentStrokeColorAlpha();
        }
        if (colorMode == COLOR_MODE_INNER) {
            colorTypeRadioGroup.check(R.id.text_color_inner);
            // Maps alpha inversely onto a 0..100 bar: 255 gives 0, 0 gives 100, and 128 gives 49.
            int progress = (int) ((255 - textColorAlpha) * 100 / 255.0f);
            colorSeekBar.setProgress(progress);
            // The clear button is visible only in stroke mode.
            mButtonStrokeColorClear.setVisibility(View.INVISIBLE);
        } else {
            colorTypeRadioGroup.check(R.id.text_color_outter);
            int progress = (int) ((255 - strokeColorAlpha) * 100 / 255.0f);
            colorSeekBar.setProgress(progress);
            mButtonStrokeColorClear.setVisibility(View.VISIBLE);
        }
        colorSeekBar.setOnSeekBarChangeListener(this);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Looks up and wires the shared widgets, so a subclass can build its view from them without
     * this class's mode setup in onCreateView.
     */
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_text_tool_color, container, false);
        mButtonStrokeColorClear = (ImageButton) view.findViewById(R.id.btn_transparent);
        mButtonStrokeColorClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sliding the bar to its end gives alpha 0 through onProgressChanged, making the
                // current mode's colour fully transparent.
                colorSeekBar.setProgress(colorSeekBar.getMax());
            }
        });
        colorTypeRadioGroup = (RadioGroup) view.findViewById(R.id.text_color_type);
        colorTypeRadioGroup.setOnCheckedChangeListener(this);
        colorSeekBar = (SeekBar) view.findViewById(R.id.color_seekbar);
        gridView = (ColorPadView) view.findViewById(R.id.color_picker_grid_panel);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_MODE, colorMode);
        outState.putInt(KEY_COLOR_ALPHA, textColorAlpha);
        outState.putInt(KEY_STROKE_ALPHA, strokeColorAlpha);
        outState.putInt(KEY_TEXT_COLOR, textColor);
        outState.putInt(KEY_STROKE_COLOR, strokeColor);

        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces only the alpha byte: alpha 0x80 with colour 0xFF112233 gives 0x80112233.
     */
    private int applyAlpha(int alpha, int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private int getCurrentTextColorAlpha() {
        return Color.alpha(textColor);
    }

    /**
     * The stroke starts opaque, whatever the starting text colour is.
     */
    private int getCurrentStrokeColorAlpha() {
        return 255;
    }

    /**
     * Removes the color alpha.
     *
     * @param color
     *            the color
     * @return the int
     */
    protected int removeColorAlpha(int color) {
        // Color.rgb sets alpha to 255, so 0x80FF0000 becomes 0xFFFF0000.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.rgb(red, green, blue);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {

    }

    /** {@inheritDoc} */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Detached while the bar is repositioned, because a round trip through the bar changes
        // alpha (128 gives progress 49, which gives 51/100*255 = 130) and would also fire the
        // listener.
        colorSeekBar.setOnSeekBarChangeListener(null);
        switch (checkedId) {
            case R.id.text_color_inner:
                mButtonStrokeColorClear.setVisibility(View.INVISIBLE);
                // Fill mode re-enables the bar; stroke mode leaves its enabled state as it is.
                colorSeekBar.setEnabled(true);
                colorMode = COLOR_MODE_INNER;
                int progress = (int) ((255 - textColorAlpha) * 100 / 255.0f);
                colorSeekBar.setProgress(progress);
                break;

            case R.id.text_color_outter:
                mButtonStrokeColorClear.setVisibility(View.VISIBLE);
                colorMode = COLOR_MODE_OUTTER;
                // In outer mode the bar and the pad set the stroke colour and alpha.
                progress = (int) ((255 - strokeColorAlpha) * 100 / 255.0f);
                colorSeekBar.setProgress(progress);
                break;
            default:
                break;
        }
        colorSeekBar.setOnSeekBarChangeListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int max = seekBar.getMax();
        // Inverse of the alpha-to-progress mapping, e.g. max 100 and progress 20 give 80/100*255 =
        // 204.
        float currentAlpha = (max - progress) * 1.0f / max;

        int alphaInt = (int) (currentAlpha * 255);
        if (alphaInt > 255) {
            alphaInt = 255;
        } else if (alphaInt < 0) {
            alphaInt = 0;
        }
        // Stroke changes are stored but never passed to the listener.
        if (colorMode == COLOR_MODE_OUTTER) {
            strokeColorAlpha = alphaInt;
            strokeColor = applyAlpha(strokeColorAlpha, strokeColor);
            return;
        }
        textColorAlpha = alphaInt;

        textColor = applyAlpha(textColorAlpha, textColor);

        invokeListener(textColor);
    }

    /** {@inheritDoc} */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /** {@inheritDoc} */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /** {@inheritDoc} */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            colorSeekBar.setEnabled(true);
        } else {
            colorSeekBar.setEnabled(false);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onColorChange(int color, float x, float y) {
        // Runs first so that a colour picked at full transparency becomes visible: a bar at max is
        // reset to 0, and in fill mode onProgressChanged then sets textColorAlpha to 255 and
        // reports the old colour once before the new one.
        checkAlpha();
        if (colorMode == COLOR_MODE_OUTTER) {
            // Pad colours contribute only their RGB; the selected mode's current alpha is kept.
            strokeColor = applyAlpha(strokeColorAlpha, color);
            return;
        }

        textColor = applyAlpha(textColorAlpha, color);
        invokeListener(textColor);
    }

    private void checkAlpha() {
        if (colorSeekBar.getProgress() == colorSeekBar.getMax()) {
            colorSeekBar.setProgress(0);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCancelPick() {

    }

    /** {@inheritDoc} */
    @Override
    public void onColorConfirm(int color, float x, float y) {
        // Same steps as onColorChange: reset a fully transparent bar, then apply the mode's alpha
        // to the picked RGB.
        checkAlpha();
        if (colorMode == COLOR_MODE_OUTTER) {
            strokeColor = applyAlpha(strokeColorAlpha, color);
            return;
        }
        textColor = applyAlpha(textColorAlpha, color);

        invokeListener(textColor);
    }

    private void invokeListener(int color) {
        // Only the fill colour reaches this call; when no listener is attached, nothing is
        // notified.
        if (mListener != null) {
            mListener.onTextColorPicked(color);
        }
    }

}

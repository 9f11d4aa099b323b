/*
 * Background-colour variant of the text colour picker: it reuses the parent's layout with the mode
 * radio group hidden and the clear button shown, and it keeps a single ARGB background colour. The
 * seek bar sets that colour's transparency and the colour pad sets its RGB. Each bar or pad change
 * rewrites mCurrentBgColor and reports it to the attached activity through
 * OnTextBgColorPickedListener. The starting colour comes from the bg_color argument, so instances
 * are built with newBgColorInstance, or with newInstance, which forwards to it.
 */
package com.nordetix.picflow.sticker.text;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.nordetix.picflow.R;

public final class TextBgColorPickFragment extends TextColorPickFragment
        implements View.OnClickListener, ColorPadView.OnColorPickingListener {

    public interface OnTextBgColorPickedListener {

        public void onTextBgColorPicked(int color);
    }

    private static final String PARAM_KEY_BG_COLOR = "bg_color";

    private OnTextBgColorPickedListener mListener;

    /**
     * Current background colour as ARGB; this is the value handed to the listener on every change.
     */
    private int mCurrentBgColor;

    /**
     * Background alpha 0..255, kept in step with the seek bar: progress 0 means opaque (255) and
     * full progress means transparent (0).
     */
    private int mCurrentAlpha;

    /**
     * New instance.
     *
     * @param textColor
     *            the text color
     * @return the text color pick fragment
     */
    public static TextColorPickFragment newInstance(int textColor) {
        // Hides the parent's factory, so the argument is stored as a background colour rather than
        // a text colour.
        return newBgColorInstance(textColor);
    }

    /**
     * New bg color instance.
     *
     * @param bgColor
     *            the bg color
     * @return the text bg color pick fragment
     */
    public static TextBgColorPickFragment newBgColorInstance(int bgColor) {
        TextBgColorPickFragment fragment = new TextBgColorPickFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_KEY_BG_COLOR, bgColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's onCreate has just read text_color, which these arguments never contain, so
        // Bundle.getInt gave it 0; the real starting colour is read here.
        mCurrentBgColor = getArguments().getInt(PARAM_KEY_BG_COLOR);
        mCurrentAlpha = getCurrentBackgroundAlpha();
    }

    /** {@inheritDoc} */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnTextBgColorPickedListener) {
            mListener = (OnTextBgColorPickedListener) activity;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.inflateLayout(inflater, container);
        view.findViewById(R.id.text_color_seprator).setVisibility(View.INVISIBLE);
        mButtonStrokeColorClear.setVisibility(View.VISIBLE);
        colorTypeRadioGroup.setVisibility(View.GONE);
        gridView.setOnColorPickingListener(this);
        // Maps alpha inversely onto a 0..100 bar: 255 gives 0, 0 gives 100, 128 gives 127*100/255
        // = 49.8, truncated to 49.
        int progress = (int) ((255 - mCurrentAlpha) * 100 / 255.0f);
        colorSeekBar.setProgress(progress);
        colorSeekBar.setEnabled(true);
        colorSeekBar.setOnSeekBarChangeListener(this);
        mButtonStrokeColorClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moving the bar to its end drives onProgressChanged to alpha 0, making the
                // background fully transparent.
                colorSeekBar.setProgress(colorSeekBar.getMax());

            }
        });
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int max = seekBar.getMax();
        // Example with max 100 and progress 49: 51/100*255 = 130.05, truncated to 130 and then
        // clamped to 0..255.
        float currentAlpha = (max - progress) * 1.0f / max;
        int alphaInt = (int) (currentAlpha * 255);
        if (alphaInt > 255) {
            alphaInt = 255;
        } else if (alphaInt < 0) {
            alphaInt = 0;
        }
        mCurrentAlpha = alphaInt;
        // Only the alpha byte changes; the RGB of the last picked colour is kept.
        mCurrentBgColor = applyAlpha(mCurrentAlpha, mCurrentBgColor);
        invokeListener(mCurrentBgColor);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            colorSeekBar.setEnabled(true);
        } else {
            colorSeekBar.setEnabled(false);
        }
    }

    /**
     * Stores nothing, so on recreation the colour starts again from the bg_color argument read in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private int getCurrentBackgroundAlpha() {
        return Color.alpha(mCurrentBgColor);
    }

    private int applyAlpha(int alpha, int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCancelPick() {

    }

    @Override
    public void onColorConfirm(int color, float x, float y) {
        // Must run before applyAlpha: if the bar sits at full transparency it is reset to 0, and
        // onProgressChanged then sets mCurrentAlpha to 255, so a newly picked colour is visible.
        checkAlpha();
        mCurrentBgColor = applyAlpha(mCurrentAlpha, color);
        invokeListener(mCurrentBgColor);
    }

    @Override
    public void onColorChange(int color, float x, float y) {
        checkAlpha();
        mCurrentBgColor = applyAlpha(mCurrentAlpha, color);
        invokeListener(mCurrentBgColor);
    }

    private void checkAlpha() {
        if (colorSeekBar.getProgress() == colorSeekBar.getMax()) {
            colorSeekBar.setProgress(0);
        }
    }

    public void invokeListener(int color) {
        // Null when the attached activity does not implement the interface; picks are then applied
        // without being reported.
        if (mListener != null) {
            mListener.onTextBgColorPicked(color);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gridView != null) {
            gridView.release();
        }
    }
}

/*
 * Lets the user choose between the default watermark and custom text, and reports the choice
 * through OnWatermarkChangeListener. When the view is created it reads the saved type and text
 * from the "WatermarkInfo" preferences as a baseline, and the confirm button later compares the
 * current choice with that baseline. Custom text is edited in a dialog from DialogUtil, and
 * setWatermark re-reads the preferences to refresh the shown text.
 */
package com.nordetix.picflow.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordetix.picflow.R;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.util.DialogUtil;

public class WatermarkFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "WatermarkFragment";

    private RadioGroup mRadioGroup;//Watermark RadioButton控制
    private RadioButton defaultRadioButton;//默认水印
    private RadioButton userDefinedRadioButton;//用户自定义水印
    private TextView showWatermark;//展示水印
    private ImageView editWatermark;//编辑水印
    private ImageView watermarkConfirm;//水印确定按钮

    /**
     * Baseline read once in onCreateView and never updated, so the changed flag is always measured
     * against the state when the view was created.
     */
    private int srcType;//原来的水印状态,0为默认水印,1为自定义水印
    private String srcWatermark_string;//原来的水印内容
    private OnWatermarkChangeListener mWatermarkChangeListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //获取sharedPreference中保存的水印状态和内容
        SharedPreferences preferences = getActivity().getSharedPreferences("WatermarkInfo", Context
                .MODE_PRIVATE);
        srcType = preferences.getInt("type", Constants.WATERMARK_DEFAULT);
        srcWatermark_string = preferences.getString("watermark", "");

        View view = inflater.inflate(R.layout.fragment_watermark, container, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //消费触摸事件，防止传到fragment下层的视图
                return true;
            }
        });
        mRadioGroup = (RadioGroup) view.findViewById(R.id.mRadioGroup);
        showWatermark = (TextView) view.findViewById(R.id.showWatermark);
        showWatermark.setText(srcWatermark_string);
        editWatermark = (ImageView) view.findViewById(R.id.editWatermark);
        editWatermark.setOnClickListener(this);
        watermarkConfirm = (ImageView) view.findViewById(R.id.watermarkConfirm);
        watermarkConfirm.setOnClickListener(this);
        defaultRadioButton = (RadioButton) view.findViewById(R.id.defaultRadioButton);
        defaultRadioButton.setOnClickListener(this);
        userDefinedRadioButton = (RadioButton) view.findViewById(R.id.user_defined);
        userDefinedRadioButton.setOnClickListener(this);
        // Any stored type other than the default is treated as custom, which enables the edit button.
        if (srcType == Constants.WATERMARK_DEFAULT) {
            defaultRadioButton.setChecked(true);
            userDefinedRadioButton.setChecked(false);
            editWatermark.setEnabled(false);
        } else {
            defaultRadioButton.setChecked(false);
            userDefinedRadioButton.setChecked(true);
            editWatermark.setEnabled(true);
        }
        return view;
    }

    //确定按钮回调接口
    interface OnWatermarkChangeListener {

        //newType新的水印状态，changed水印是否修改，true表示修改
        void changeWatermark(int newType, boolean changed);

    }

    /**
     * Without a listener, pressing confirm does nothing.
     */
    public void setOnWatermarkChangeListener(OnWatermarkChangeListener onWatermarkChangeListener) {
        this.mWatermarkChangeListener = onWatermarkChangeListener;
    }

    /**
     * 比较水印是否改变
     *
     * @param newType 水印类型，0为默认水印，1为自定义水印
     * @return 水印是否被改变
     */
    public boolean isWatermarkChange(int newType) {
        // A type change always counts as changed. With the same type, only custom text is
        // compared, against the value now saved in preferences. For example, a baseline of default
        // and a current choice of default gives false whatever the text.
        if (newType == srcType) {
            if (newType == Constants.WATERMARK_USER_DEFINED) {
                String watermark = getActivity().getSharedPreferences("WatermarkInfo", Context
                        .MODE_PRIVATE).getString("watermark", "");
                if (watermark.equals(srcWatermark_string))
                    return false;
                else
                    return true;
            } else
                return false;
        } else
            return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.defaultRadioButton:
                // The two buttons are toggled by hand, and only when switching away from the other
                // type. Tapping the already-checked option changes nothing.
                if (userDefinedRadioButton.isChecked()) {
                    userDefinedRadioButton.setChecked(false);
                    defaultRadioButton.setChecked(true);
                    editWatermark.setEnabled(false);
                }
                break;
            case R.id.user_defined:
                if (defaultRadioButton.isChecked()) {
                    userDefinedRadioButton.setChecked(true);
                    defaultRadioButton.setChecked(false);
                    editWatermark.setEnabled(true);
                    String watermark = getActivity().getSharedPreferences("WatermarkInfo",
                            Context.MODE_PRIVATE).getString("watermark", "");
                    // With no saved custom text, the edit dialog opens right away so custom mode
                    // has some text.
                    if ("".equals(watermark)) {
                        DialogUtil.editWatermarkDialog(getActivity(), this);
                    }
                }
                break;
            case R.id.editWatermark:
                DialogUtil.editWatermarkDialog(getActivity(), this);
                break;
            case R.id.watermarkConfirm:
                if (mWatermarkChangeListener != null) {
                    // If neither button is checked, no callback is made.
                    if (userDefinedRadioButton.isChecked()) {
                        mWatermarkChangeListener.changeWatermark(Constants.WATERMARK_USER_DEFINED, isWatermarkChange(Constants.WATERMARK_USER_DEFINED));
                    } else if (defaultRadioButton.isChecked())
                        mWatermarkChangeListener.changeWatermark(Constants.WATERMARK_DEFAULT, isWatermarkChange(Constants.WATERMARK_DEFAULT));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置水印
     */
    public void setWatermark() {
        // Reads the text again from preferences, so it shows whatever the edit dialog last saved.
        // It does not change the baseline used by isWatermarkChange.
        String watermark = getActivity().getSharedPreferences("WatermarkInfo", Context
                .MODE_PRIVATE).getString("watermark", "");
        showWatermark.setText(watermark);
    }
}

/*
 * Chains three passes (colour adjustment, sharpening, then box blur) into an OpenGLFilterGroup, so
 * each pass reads the previous one's output. Every lifecycle call is forwarded to the group, which
 * passes it on to the three filters. The public setters turn slider values into shader values.
 * Brightness, saturation and temperature are shifted down by one, so an input of 1 gives the
 * neutral 0. Contrast is passed through as is, with 1 as neutral, and sharpen and blur go straight
 * to their filter's intensity.
 */
package com.nordetix.filter.opengl.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;

import com.nordetix.filter.opengl.FilterOptions;
import com.nordetix.filter.opengl.SpecialFilter;
import com.nordetix.filter.opengl.utils.OpenGLUtils;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongCall")
public class ImageAdjustFilter implements OpenGLFilterInf {

    private AdjustFilter mAdjustFilter;//include brightness,contrast,saturation,temperature;
    private SharpenFilter mSharpenFilter;
    private OpenGLFilterInf mBoxBlurFilter;
    private OpenGLFilterGroup mGroup;
	private static final float CONTRAST_MIN = 2;
	private static final float CONTRAST_MAX = 0;
	private static final float CONTRAST_DEFAULT = 1;

	private static final float BRIGHTNESS_MIN = -1;
	private static final float BRIGHTNESS_MAX = 1;
	private static final float BRIGHTNESS_DEFAULT = 0;

	private static final float SATURATION_MIN = -1;
	private static final float SATURATION_MAX = 1;
	private static final float SATURATION_DEFAULT = 0;

	private static final float TEMPERATURE_MIN = -1;
	private static final float TEMPERATURE_MAX = 1;
	private static final float TEMPERATURE_DEFAULT = 0;

	public ImageAdjustFilter(Context context, FilterOptions option)
            throws Exception {
        mAdjustFilter=new AdjustFilter(context, option);
        // Sharpen and blur come from the SpecialFilter constants and are cast to their concrete
        // types; if a different type comes back, the cast throws ClassCastException here.
        mSharpenFilter=(SharpenFilter) SpecialFilter.SHARPEN.getFilter();
        mBoxBlurFilter=(BoxBlurFilter) SpecialFilter.BLUR.getFilter();
        // List order is draw order in the group: adjust runs first and blur last, and only the
        // last pass draws into the default framebuffer.
        List<OpenGLFilterInf> filters=new ArrayList<>();
        filters.add(mAdjustFilter);
        filters.add(mSharpenFilter);
        filters.add(mBoxBlurFilter);
        mGroup=new OpenGLFilterGroup(filters);
    }
    @Override
	public void destroy() {
        mGroup.destroy();
	}

	@Override
	public void init() {
        mGroup.init();
	}

	@Override
	public void onDraw(int textureLocation, FloatBuffer cubeBuffer,
			FloatBuffer textureBuffer) {
        mGroup.onDraw(textureLocation,cubeBuffer,textureBuffer);
	}

	@Override
	public void setSpecIntensity(float intensity) {

	}

	@Override
	public void setTextureAngle(int angle) {

	}

    @Override
    public void onViewChange(int width, int height) {
        mGroup.onViewChange(width,height);
    }

    @Override
    public void onInited() {
        mGroup.onInited();
    }

    @Override
    public void setRotation(float angle) {
        mGroup.setRotation(angle);
    }
    /**
     * A single pass that applies brightness, contrast, saturation and temperature through four
     * float uniforms; the setters only store values, and onPreDrawArray uploads them on each draw.
     */
    static class AdjustFilter extends  AbsOpenGLImageFilter{

        private int mBrightnessLocation;
        private int mContrastLocation;
        private int mSaturationLocation;
        private int mTemperatureLocation;
        private float mBrightness=BRIGHTNESS_DEFAULT,
                mContrast=CONTRAST_DEFAULT,
                mSaturation=SATURATION_DEFAULT,
                mTemperature=TEMPERATURE_DEFAULT;
        public AdjustFilter(final Context context, final FilterOptions option) throws Exception{
            super(NO_FILTER_VERTEX_SHADER,getShader(context, option));
        }

        /**
         * Loads the fragment shader text from a raw resource found by name; when the options carry
         * a shader decoder, the raw stream goes through it instead of being read directly.
         */
        private static String getShader(Context context, FilterOptions option) throws IOException {
            int shaderId=context.getResources().getIdentifier("com_nordetix_filter_fragment_shader_image_adjust","raw",context.getPackageName());
            if(option==null||option.getShaderDecoder()==null) {
                return OpenGLUtils.loadRawSource(context,shaderId);
            }else{
                return option.getShaderDecoder().decode(context,context.getResources().openRawResource(shaderId));
            }
        }

        @Override
        public void onPreDrawArray() {
            // This runs inside the base onDraw after glUseProgram, so a setter called between
            // frames takes effect on the next draw.
            GLES20.glUniform1f(mBrightnessLocation,mBrightness);
            GLES20.glUniform1f(mContrastLocation,mContrast);
            GLES20.glUniform1f(mSaturationLocation,mSaturation);
            GLES20.glUniform1f(mTemperatureLocation,mTemperature);
        }

        @Override
        public void onInited() {
            // The shader names its inputs specIntensity2 to specIntensity5, which map in order to
            // brightness, contrast, saturation and temperature.
            mBrightnessLocation= GLES20.glGetUniformLocation(getProgram(),"specIntensity2");
            mContrastLocation=GLES20.glGetUniformLocation(getProgram(),"specIntensity3");
            mSaturationLocation=GLES20.glGetUniformLocation(getProgram(),"specIntensity4");
            mTemperatureLocation=GLES20.glGetUniformLocation(getProgram(),"specIntensity5");
        }
        public void setBrightness(float brightness){
            mBrightness=brightness;
        }
        public void setContrast(float contrast){
            mContrast=contrast;
        }
        public void setSaturation(float saturation){
            mSaturation=saturation;
        }
        public void setTemperature(float temperature){
            mTemperature=temperature;
        }
        @Override
        public void setTextureAngle(int angle) {

        }
    }

    public void setBrightness(float brightness) {
      // Shift by one: for example 1.5 becomes 0.5 and 1 becomes the default 0; saturation and
      // temperature below follow the same rule.
      mAdjustFilter.setBrightness(brightness-1);
    }

    public void setContrast(float progress) {
        // No shift here: neutral contrast is 1, so the input is used as is.
        mAdjustFilter.setContrast(progress);
	}

    public void setSaturation(float progress) {
       mAdjustFilter.setSaturation(progress-1);
	}

	public void setTemperature(float progress) {
        mAdjustFilter.setTemperature(progress-1);
	}
    public void setSharpen(float progress) {
        mSharpenFilter.setSpecIntensity(progress);
    }
    public void setBlur(float blur) {
        mBoxBlurFilter.setSpecIntensity(blur);
    }
}

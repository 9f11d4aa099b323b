/*
 * Base for single-pass texture filters. init compiles a vertex and fragment shader pair. Each
 * onDraw then renders the input texture as a four-vertex triangle strip into whatever framebuffer
 * is bound. Subclasses supply two hooks, both called while the program is in use: onInited looks
 * up their own uniforms once, and onPreDrawArray uploads them every frame. Two locked queues let
 * other code schedule one-shot tasks that run inside onDraw, one right after glUseProgram and one
 * after the draw finishes. init must come before onDraw, because the program and every location
 * come from it.
 */
package com.nordetix.filter.opengl.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.nordetix.filter.opengl.utils.OpenGLUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public abstract class AbsOpenGLImageFilter implements OpenGLFilterInf{
    private int mProgram;
    private int mInputTextureLocation;
    private int mInputTextureCoordinateLocation;
    private int mPositionLocation;
    private String mVertexShader,mFragmentShader;
    private boolean isInited=false;
    private float[] mMatrixFrame=new float[16];
    private float[] mMatrixTexture=new float[16];
    private int mPositionMatrixLocation,mTextureMatrixLocation;
    /**
     * Rotation in degrees about the z axis, applied to vertex positions each frame; 0 skips the
     * rotate call and leaves the identity matrix.
     */
    private float mRotation;
    /**
     * Positions go through uMVPMatrix and texture coordinates through uSTMatrix; onDraw sets
     * uSTMatrix to identity every frame, so coordinates reach the fragment shader unchanged.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            " \n" +
            "void main()\n" +
            "{\n"+
                "    gl_Position = uMVPMatrix * position;\n"+
                "    textureCoordinate =(uSTMatrix*inputTextureCoordinate).xy;\n"+
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
    public AbsOpenGLImageFilter(final String vertexShader,final String fragmentShader) {
        mVertexShader=vertexShader;
        mFragmentShader=fragmentShader;
    }
    @Override
    public void init() {
        // Every location below is read from this program; a name the shaders lack yields -1, and
        // GL ignores uniform uploads to location -1.
        mProgram= OpenGLUtils.buildProgram(mVertexShader,mFragmentShader);
        mInputTextureCoordinateLocation=GLES20.glGetAttribLocation(mProgram,"inputTextureCoordinate");
        mPositionLocation=GLES20.glGetAttribLocation(mProgram,"position");
        mInputTextureLocation=GLES20.glGetUniformLocation(mProgram,"inputImageTexture");
        mPositionMatrixLocation=GLES20.glGetUniformLocation(mProgram,"uMVPMatrix");
        mTextureMatrixLocation=GLES20.glGetUniformLocation(mProgram,"uSTMatrix");
        // The subclass hook runs before the flag is set, so isInited reports true only once
        // subclass locations are also filled in.
        onInited();
        isInited=true;
    }

    @Override
    public void onDraw(int textureLocation, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Clear
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        //use program
        GLES20.glUseProgram(mProgram);
        // Queued tasks run after glUseProgram, so any glUniform call they make lands on this
        // program; each task runs once, because poll removes it.
        synchronized (mTaskRunOnDraw){
            while (!mTaskRunOnDraw.isEmpty()){
                mTaskRunOnDraw.poll().run();
            }
        }
        cubeBuffer.position(0);
        //ATTRIB VERTEX DATA
        GLES20.glVertexAttribPointer(mPositionLocation,2,GLES20.GL_FLOAT,false,0,cubeBuffer);
        GLES20.glEnableVertexAttribArray(mPositionLocation);
        //ATTRIB  TEXTURE COORDINATE
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mInputTextureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mInputTextureCoordinateLocation);

        //ACTIVE TEXTRUE
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureLocation);
        // The sampler reads texture unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(mInputTextureLocation, 0);

        // The matrix is rebuilt from identity every frame, so rotation does not accumulate; for
        // example setRotation(90) turns positions a quarter turn about z on every draw.
        Matrix.setIdentityM(mMatrixFrame, 0);
        if(mRotation!=0) {
            Matrix.rotateM(mMatrixFrame, 0, mRotation, 0f, 0, 1.0f);
        }
        GLES20.glUniformMatrix4fv(mPositionMatrixLocation, 1, false, mMatrixFrame, 0);
        Matrix.setIdentityM(mMatrixTexture,0);
        GLES20.glUniformMatrix4fv(mTextureMatrixLocation,1,false,mMatrixTexture,0);
        onPreDrawArray();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mInputTextureCoordinateLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        // These tasks run after the attributes are disabled and the texture is unbound, so they
        // see the state left after drawing.
        synchronized (mTaskRunAfterDraw){
            while (!mTaskRunAfterDraw.isEmpty()){
                mTaskRunAfterDraw.poll().run();
            }
        }
    }

    /**
     *called per draw frame;
     */
    public abstract void onPreDrawArray();

    /**
     * called once ,used for inited attrib and uniform;
     */
    @Override
    public abstract void onInited();
    public int getProgram(){
        return mProgram;
    }
    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mProgram);
        Log.e("destroy", "abs filter destroied");
    }

    /**
     * Tasks are added from any thread under the queue's own lock and drained on the thread that
     * calls onDraw.
     */
    private Queue<Runnable> mTaskRunOnDraw=new LinkedList<>();
    private Queue<Runnable> mTaskRunAfterDraw=new LinkedList<>();
    public void addTaskRunOnDraw(Runnable task){
        synchronized (mTaskRunOnDraw){
            mTaskRunOnDraw.add(task);
        }
    }

    public void addTaskRunAfterDraw(Runnable task){
        synchronized (mTaskRunAfterDraw){
            mTaskRunAfterDraw.add(task);
        }
    }

    public boolean isInited() {
        return isInited;
    }
    @Override
    public void setSpecIntensity(float intensity) {

    }
    /**
     * Defers the upload to the next onDraw, where this program is already in use; location must
     * come from this filter's program.
     */
    public void setFloat(final int location, final float value) {
        addTaskRunOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }
    @Override
    public void onViewChange(int width,int height){}
    @Override
    public void setRotation(float angle) {
        mRotation=angle;
    }
    public void setLomo(boolean isLomo){}
}

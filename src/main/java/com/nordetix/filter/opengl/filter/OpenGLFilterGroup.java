/*
 * Runs a list of filters as successive render passes. onDraw renders each filter except the last
 * into an offscreen framebuffer, and that framebuffer's colour texture becomes the next filter's
 * input. The last filter draws into the default framebuffer. onViewChange must run before the
 * first draw: it forwards the size to every filter and recreates one framebuffer and texture per
 * intermediate pass at that size.
 */
package com.nordetix.filter.opengl.filter;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

public class OpenGLFilterGroup implements OpenGLFilterInf {
    private List<OpenGLFilterInf> mFilters;
    /**
     * Parallel arrays: entry i is the framebuffer that filter i renders into and the texture
     * attached to it; with three filters there are two of each.
     */
    private int[] mFrameBuffers;
    private int[] mFrameTextures;
    public OpenGLFilterGroup(List<OpenGLFilterInf> filters) {
        mFilters=filters;
        int size=filters.size();
        // The list must hold at least one filter; an empty list gives length -1 here, which Java
        // rejects with NegativeArraySizeException.
        mFrameBuffers=new int[size-1];
        mFrameTextures=new int[size-1];
    }

    @Override
    public void destroy() {
        for (OpenGLFilterInf f : mFilters) {
            f.destroy();
        }
        deleteFrameBuffers();
    }

    @Override
    public void init() {
        for (OpenGLFilterInf f : mFilters) {
            f.init();
        }
    }

    @SuppressLint("WrongCall")
	@Override
    public void onDraw(int texture, FloatBuffer main, FloatBuffer texturebuffer) {
        // Starts from the caller's texture and moves to mFrameTextures[i] after pass i. With three
        // filters, the input feeds filter 0, filter 0's output feeds filter 1, and filter 1's
        // output feeds filter 2 in the default framebuffer.
        int  lastTexture= texture;
        int i = 0;
        // every filter but the last renders into its own frame buffer, feeding the next one
        for ( i = 0; i < mFilters.size() - 1; i++) {
            OpenGLFilterInf filter= mFilters.get(i);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            // Sets the clear colour to opaque black; a filter that clears inside onDraw, as
            // AbsOpenGLImageFilter does, uses this colour.
            GLES20.glClearColor(0,0,0,1);
            filter.onDraw(lastTexture, main, texturebuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
            lastTexture=mFrameTextures[i];
        }
        // The loop leaves i at the last index with framebuffer 0 bound, so the final filter draws
        // there.
        mFilters.get(i).onDraw(lastTexture,main,texturebuffer);
    }

    private void initBuffer(int width,int height){
        for(int i=0;i<mFrameBuffers.length;i++){
            // Order matters: initFrameBuffer leaves the new framebuffer bound, so the
            // glFramebufferTexture2D call attaches the texture to it before the binding is
            // cleared.
            int frameBufferId=initFrameBuffer(width, height);
            int texture=getFrameBufferTexture(width,height);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D, texture, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            mFrameBuffers[i]=frameBufferId;
            mFrameTextures[i]=texture;
        }
    }

    private int initFrameBuffer(int width,int height){
        int[] buffers=new  int[1];
        GLES20.glGenFramebuffers(1, buffers, 0);
        int buffer=buffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer);
        return buffer;
    }
    private int initRenderBuffer(int width,int height){
        int[] renderBuffers=new int[1];
        GLES20.glGenRenderbuffers(1, renderBuffers, 0);
        int depthBuffer=renderBuffers[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBuffer);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        return depthBuffer;
    }
    private int getFrameBufferTexture(int width,int height){
        int[] texture=new int[1];
        GLES20.glGenTextures(1, texture,0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture[0]);
        // RGB 5-6-5 storage with no initial data, so intermediate passes keep 16 bits per pixel
        // and carry no alpha.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,width,height, 0, GLES20.GL_RGB,GLES20.GL_UNSIGNED_SHORT_5_6_5,null);
        // Edge clamping stops samples near the border from wrapping to the opposite side.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        return texture[0];
    }

    @Override
    public void onViewChange(int width, int height) {
        for (OpenGLFilterInf filter:mFilters) {
           filter.onViewChange(width,height);
        }
        // Frees the previous objects before making new ones at the new size; on the first call the
        // arrays hold zeros, which the GL delete calls ignore.
        deleteFrameBuffers();
        initBuffer(width, height);
    }

    private void deleteFrameBuffers(){
        if(mFrameBuffers!=null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length,mFrameBuffers,0);
        }
        if(mFrameTextures!=null){
            GLES20.glDeleteTextures(mFrameTextures.length, mFrameTextures,0);
        }
    }

    @Override
    public void onInited() {
        for(OpenGLFilterInf filter:mFilters){
            filter.onInited();
        }
    }

    @Override
    public void setSpecIntensity(float intensity) {
        for(OpenGLFilterInf filter:mFilters){
            filter.setSpecIntensity(intensity);
        }
    }

    @Override
    public void setTextureAngle(int angle) {

    }

    @Override
    public void setRotation(float angle) {
        for(OpenGLFilterInf filter:mFilters){
            filter.setRotation(angle);
        }
    }
}

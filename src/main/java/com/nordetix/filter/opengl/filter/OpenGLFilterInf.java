/*
 * Contract shared by single filters and filter groups: init and onViewChange prepare GL state,
 * onDraw renders an input texture, and destroy frees it.
 */
package com.nordetix.filter.opengl.filter;

import java.nio.FloatBuffer;

/**
 * Base OpenGL filter
 * Inf OpenGL 滤镜接口
 */
public interface OpenGLFilterInf {
  void init();
  void onDraw(int textureLocation, FloatBuffer databuf, FloatBuffer texturebuf);
  void destroy();
  void setTextureAngle(int angle);
  void onViewChange(int width, int height);
  void onInited();
  void setSpecIntensity(float intensity);
  void setRotation(float angle);
}

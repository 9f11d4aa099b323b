package com.umeng.analytics.onlineconfig;

/*
 * Stand-in for Umeng's online-config listener type (not served by any registry).
 */
public interface c {
}

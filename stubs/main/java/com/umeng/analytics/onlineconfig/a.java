package com.umeng.analytics.onlineconfig;

/*
 * Stand-in for Umeng's online-config agent (not served by any registry): it keeps the listener it is handed.
 */
public class a {
    public c listener;

    public void a(c listener) {
        this.listener = listener;
    }
}

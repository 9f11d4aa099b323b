package com.umeng.analytics;

import android.content.Context;

import app.metrics.ReportState;

/*
 * Stand-in for Umeng analytics internals that app.metrics.ReportManager calls (not served by any registry).
 */
/** The send policies; a() tells whether a report may be sent now. */
public class ReportPolicy {

    /** Sends whenever asked. */
    public static class g {
        public boolean a() {
            return true;
        }
    }

    /** Sends at most once per latent window after the last update. */
    public static class a extends g {
        private final ReportState state;
        private final int latentDelay;

        public a(ReportState state, int latentDelay) {
            this.state = state;
            this.latentDelay = latentDelay;
        }

        @Override
        public boolean a() {
            return System.currentTimeMillis() - state.getLastUpdateTime() >= latentDelay;
        }
    }

    /** Backend policy: sends once its delay has passed since it was made. */
    public static class b extends g {
        private final long due;

        public b(int delay) {
            this.due = System.currentTimeMillis() + delay;
        }

        @Override
        public boolean a() {
            return System.currentTimeMillis() >= due;
        }
    }

    /** Sends at launch. */
    public static class c extends g {
    }

    /** Sends once the interval has passed since the last update. */
    public static class d extends g {
        private final ReportState state;
        private final int interval;

        public d(ReportState state, int interval) {
            this.state = state;
            this.interval = interval;
        }

        @Override
        public boolean a() {
            return System.currentTimeMillis() - state.getLastUpdateTime() >= interval;
        }
    }

    /** Sends once a day. */
    public static class f extends g {
        private final ReportState state;

        public f(ReportState state) {
            this.state = state;
        }

        @Override
        public boolean a() {
            return System.currentTimeMillis() - state.getLastUpdateTime() >= 24L * 60 * 60 * 1000;
        }
    }

    /** Sends only on Wi-Fi. */
    public static class h extends g {
        private final Context context;

        public h(Context context) {
            this.context = context;
        }

        @Override
        public boolean a() {
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
        }
    }
}

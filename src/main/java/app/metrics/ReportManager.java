/*
 * A process-wide report sink that forwards each call to a replaceable delegate, which starts as a
 * DefaultReportSink built on the application context. submit, onResume and onPause each wrap the
 * delegate call in an anonymous com.umeng.analytics.e whose a() makes the call, and pass it to
 * com.umeng.analytics.d.b. store calls the delegate directly. The inner ReportPolicyScheduler
 * reads this manager's reportConfig, reportState and context to pick a send policy. It rebuilds
 * that policy each time getPolicy is called, and its setters only record new settings for the next
 * rebuild.
 */
package app.metrics;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ReportPolicy;

/**
 * 对上报事件管理的类
 */
public final class ReportManager implements ReportSink {

    private ReportSink delegate;
    private static ReportManager instance;
    private Context context;
    /**
     * Each manager owns one config and one state object. Every ReportPolicyScheduler created from
     * this manager reads these same two instances, so they see each other's changes.
     */
    private ReportConfig reportConfig = new ReportConfig();
    private ReportState reportState = new ReportState();
    private int latentDelay;
    private int backendDelay;

    private ReportManager(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold a
        // reference to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        delegate = new DefaultReportSink(this.context);
    }

    /**
     * The instance is created on the first call with a non-null context, and the context passed to
     * later calls is ignored. Until that first non-null call this returns null. The method is
     * synchronized, so two threads racing on the first call still create only one instance.
     */
    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new ReportManager(context);
        }
        return instance;
    }

    public void setDelegate(ReportSink delegate) {
        this.delegate = delegate;
    }

    /**
     * Does nothing if either the agent or the delegate is null. The delegate is cast to
     * com.umeng.analytics.onlineconfig.c, so a delegate set through setDelegate that is not of
     * that type makes this throw ClassCastException.
     */
    public void registerOnlineConfig(com.umeng.analytics.onlineconfig.a agent) {
        if (agent != null && delegate != null) {
            agent.a((com.umeng.analytics.onlineconfig.c) delegate);
        }
    }

    /**
     * The anonymous class reads the delegate field when a() runs, not when submit is called. A
     * setDelegate call made in between therefore changes which sink receives the report.
     */
    @Override
    public void submit(final Report report) {
        com.umeng.analytics.d.b(new com.umeng.analytics.e() {
            @Override
            public void a() {
                delegate.submit(report);
            }
        });
    }

    /**
     * Unlike submit, onResume and onPause, this is not wrapped and runs the delegate's store on
     * the caller's thread.
     */
    @Override
    public void store(Report report) {
        delegate.store(report);
    }

    @Override
    public void onResume() {
        com.umeng.analytics.d.b(new com.umeng.analytics.e() {
            @Override
            public void a() {
                delegate.onResume();
            }
        });
    }

    @Override
    public void onPause() {
        com.umeng.analytics.d.b(new com.umeng.analytics.e() {
            @Override
            public void a() {
                delegate.onPause();
            }
        });
    }

    /**
     * This is a non-static inner class, so it can only be created through a ReportManager
     * instance, whose config, state and context it reads. It also writes that manager's
     * backendDelay. The setters below do not rebuild the policy themselves; the new values take
     * effect on the next getPolicy call.
     */
    public class ReportPolicyScheduler {
        /**
         * 在线参数两次检查最小的间隔时间 16h
         */
        private final long minIntervalMillis = 57600000L;

        /**
         * 发送延迟最大值半小时
         */
        private final int maxDelayMillis = 1800000;

        /**
         * 默认延迟时间1min
         */
        private final int defaultDelayMillis = 60 * 1000;

        /**
         * 数据改变标记
         */
        private boolean dirty = false;

        /**
         * 大于 0 时固定使用 ReportPolicy.a 策略
         */
        private int policyType;

        /**
         * 延迟时间（以毫秒为单位）
         */
        private int delayMillis;

        /**
         * This is the first element of reportConfig.getReportPolicyParams(). It selects the case
         * in createPolicy whenever policyType is not positive and no update is due.
         */
        private int policyMode;

        /**
         * The second element of the same array. Among the createPolicy cases, only case 6 uses it.
         */
        private int policyParam;

        /**
         * 当前的发送策略
         */
        private ReportPolicy.g policy;

        /**
         * The delay comes from the first positive source among the configured report interval and
         * AnalyticsConfig.sLatentWindow, and each is capped by clampDelay. If neither is positive,
         * the delay is 60,000 ms. For example, an interval of 3,600,000 becomes 1,800,000. The
         * params array must have at least two elements, or this throws
         * ArrayIndexOutOfBoundsException.
         */
        public ReportPolicyScheduler() {
            policyType = ReportManager.this.reportConfig.getReportPolicy();

            int delay = ReportManager.this.reportConfig.getReportInterval();
            if (delay > 0) {
                delayMillis = clampDelay(delay);
            } else {
                if (AnalyticsConfig.sLatentWindow > 0)
                    delayMillis = clampDelay(AnalyticsConfig.sLatentWindow);
                else
                    delayMillis = defaultDelayMillis;
            }

            int[] policyParams = ReportManager.this.reportConfig.getReportPolicyParams();
            policyMode = policyParams[0];
            policyParam = policyParams[1];
        }

        /**
         * With policyType > 0, an existing ReportPolicy.a is kept only if its a() returns true;
         * otherwise a new one is built from reportState and latentDelay. Otherwise, an existing
         * ReportPolicy.b whose a() returns true is kept. If there is no such policy and an update
         * is due, a new ReportPolicy.b is built from the delay returned by
         * com.umeng.analytics.b.a, and that delay is recorded in backendDelay. In every remaining
         * case, the policy comes from createPolicy.
         */
        protected void updatePolicy() {
            if (policyType > 0) {
                boolean isAtMostOnce = (policy instanceof ReportPolicy.a) && policy.a();
                policy = isAtMostOnce ? policy
                        : new ReportPolicy.a(ReportManager.this.reportState, ReportManager.this.latentDelay);
            } else {
                boolean isBackend = (policy instanceof ReportPolicy.b) && policy.a();
                if (!isBackend) {
                    if (isUpdateDue()) {
                        String className = ReportUtils.getClassName(context);
                        int tmpdelay = com.umeng.analytics.b.a(delayMillis, className);
                        policy = new ReportPolicy.b(tmpdelay);
                        ReportManager.this.backendDelay = tmpdelay;
                    } else {
                        policy = createPolicy(policyMode, policyParam);
                    }
                }
            }
            dirty = false;
        }

        /**
         * Returns false whenever the config disables updates or the state blocks them. Otherwise
         * it returns true only when more than 16 h have passed since the recorded last update.
         * Exactly 57,600,000 ms since the last update still gives false.
         */
        protected boolean isUpdateDue() {
            if (ReportManager.this.reportConfig.isUpdateDisabled() || ReportManager.this.reportState.isUpdateBlocked()) {
                return false;
            }

            long now = System.currentTimeMillis();
            long elapsed = now - ReportManager.this.reportState.getLastUpdateTime();
            if (elapsed > minIntervalMillis) {
                return true;
            }

            return false;
        }

        /**
         * updatePolicy runs on every call, so two calls can return different policy objects even
         * if no setter was used in between.
         */
        public ReportPolicy.g getPolicy() {
            updatePolicy();
            return policy;
        }

        /**
         * The parameter policyType hides the field of the same name. updatePolicy passes
         * policyMode here, not the field. Modes 2, 3 and any unknown value fall to the default and
         * get the same ReportPolicy.c as mode 1.
         */
        private ReportPolicy.g createPolicy(int policyType, int policyParam) {
            switch (policyType) {
                case 0:
                    return new ReportPolicy.g();
                case 1:
                    return new ReportPolicy.c();
                case 4:
                    return new ReportPolicy.f(ReportManager.this.reportState);
                case 5:
                    return new ReportPolicy.h(context);
                case 6:
                    return new ReportPolicy.d(ReportManager.this.reportState, policyParam);
                default:
                    return new ReportPolicy.c();
            }
        }

        /**
         * Only an upper bound is applied. A zero or negative value passed through setDelay is
         * stored unchanged, while the constructor only passes positive values.
         */
        private int clampDelay(int millis) {
            return (millis > maxDelayMillis) ? maxDelayMillis : millis;
        }

        protected void markDirty() {
            dirty = true;
        }

        /**
         * The stored delay is only used by updatePolicy when it builds a ReportPolicy.b, which
         * happens when policyType is not positive and an update is due.
         */
        public void setDelay(int delay) {
            this.delayMillis = clampDelay(delay);
            markDirty();
        }

        public void setPolicyType(int policyType) {
            this.policyType = policyType;
            markDirty();
        }

        public void setPolicyParams(int mode, int param) {
            this.policyMode = mode;
            this.policyParam = param;
            markDirty();
        }

    }
}

/*
 * Runs ReportManager under Robolectric. The first test swaps in a sink that records threads and
 * expects store to run on the caller's thread, submit on another thread, and registering an agent
 * to give the sink to that agent. The second test expects particular ReportPolicy classes from the
 * scheduler as its parameters and type change.
 */
package app.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.umeng.analytics.ReportPolicy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportManagerTest {

    /**
     * Records which thread calls each method; the latch lets the test wait for the submit that
     * arrives from another thread.
     */
    private static class ThreadSink extends DefaultReportSink {
        final CountDownLatch submitted = new CountDownLatch(1);
        /**
         * volatile because these are written on one thread and read on the test thread.
         */
        volatile Thread submitThread;
        volatile Thread storeThread;

        ThreadSink() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void submit(Report report) {
            submitThread = Thread.currentThread();
            submitted.countDown();
        }

        @Override
        public void store(Report report) {
            storeThread = Thread.currentThread();
        }
    }

    @Test
    public void submitRunsOnTheReportThreadAndStoreOnTheCallers() throws Exception {
        ReportManager manager = ReportManager.getInstance(RuntimeEnvironment.getApplication());
        ThreadSink sink = new ThreadSink();
        manager.setDelegate(sink);

        // storeThread is checked without waiting, so store must reach the sink before this call
        // returns.
        manager.store(new Report("store"));
        manager.submit(new Report("submit"));

        // Waits up to five seconds; the test fails if submit never reaches the sink.
        assertTrue(sink.submitted.await(5, TimeUnit.SECONDS));
        assertSame(Thread.currentThread(), sink.storeThread);
        assertNotEquals(Thread.currentThread(), sink.submitThread);

        com.umeng.analytics.onlineconfig.a agent = new com.umeng.analytics.onlineconfig.a();
        manager.registerOnlineConfig(agent);
        // Expects registering to set the delegate sink as the agent's listener.
        assertSame(sink, agent.listener);
    }

    @Test
    public void schedulerChoosesThePolicyFromTypeThenMode() {
        ReportManager manager = ReportManager.getInstance(RuntimeEnvironment.getApplication());
        // ReportPolicyScheduler is an inner class, so it is built from a manager instance.
        ReportManager.ReportPolicyScheduler scheduler = manager.new ReportPolicyScheduler();

        // The steps run in order on one scheduler, so each expected class depends on every call
        // before it; the last step expects the type set after the parameters to decide the policy.
        assertEquals(ReportPolicy.c.class, scheduler.getPolicy().getClass());
        scheduler.setPolicyParams(6, 1000);
        assertEquals(ReportPolicy.d.class, scheduler.getPolicy().getClass());
        scheduler.setPolicyParams(0, 0);
        assertEquals(ReportPolicy.g.class, scheduler.getPolicy().getClass());
        scheduler.setPolicyType(1);
        assertEquals(ReportPolicy.a.class, scheduler.getPolicy().getClass());
    }
}

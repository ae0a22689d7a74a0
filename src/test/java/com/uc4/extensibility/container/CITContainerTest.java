/*
 * Runs CITContainer against a package built in memory, whose Groovy script defines an agent and a
 * module that waits. The tests check how queued requests are run by a limited number of workers
 * and how killJob ends a running job. They also check what isAlive, getStatus and the status
 * callback report along the way. Each request is submitted with addRequest and carries its run id,
 * class loader, logger and the Runnable to execute. The tests then poll until the expected state
 * appears.
 */
package com.uc4.extensibility.container;

import static org.junit.Assert.*;

import com.uc4.be.threading.AbstractWorker;
import com.uc4.extensibility.objs.ConnectionsData;
import com.uc4.extensibility.types.CITAgent;
import com.uc4.extensibility.types.ILogger;
import com.uc4.extensibility.util.ExtensibleFrameworkClassLoader;
import com.uc4.extensibility.util.ExtensibleFrameworkClassLoaderTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class CITContainerTest {

    /**
     * Groovy source for the package. WaitModule.runJob logs waiting, then loops every 20 ms until
     * killJob sets its volatile flag, logs killed and throws. The script ends by evaluating a
     * WaitAgent instance, which the test later casts from getCITSingleObject.
     */
    private static final String SCRIPT = "import com.uc4.extensibility.types.*\n"
            + "class WaitAgent extends CITAgent {}\n"
            + "class WaitModule extends CITModule {\n"
            + "  volatile boolean killed\n"
            + "  void killJob() { killed = true }\n"
            + "  void runJob(CITAgent a, com.uc4.extensibility.iface.ICITServerFunctions s,"
            + " com.uc4.extensibility.container.LaunchData d, Map p, com.uc4.extensibility.objs.ConnectionsData c) {\n"
            + "    logMsg('waiting'); while (!killed) Thread.sleep(20); logMsg('killed'); throw new IllegalStateException() }\n"
            + "}\n"
            + "new WaitAgent()\n";

    /**
     * A Vector, because worker threads append to it while the test thread reads it.
     */
    private final List<String> log = new Vector<>();

    private final ILogger logger = new ILogger() {
        public void close() {}
        public void logMsg(String s) { log.add(s); }
        public void dbgMsg(Object source, int level, String msg) {}
        public void errMsg(int errno, Throwable th) {}
        public void errMsg(int errno, Throwable th, String msg) {}
        public void errMsg(String errno, Throwable th, String msg) {}
    };

    private CITRequest request(Long runId, ExtensibleFrameworkClassLoader loader, Runnable runnable) {
        CITRequest r = new CITRequest();
        r.uniqueID = runId;
        r.classLoader = loader;
        r.writer = logger;
        r.citComponentName = "Waiter";
        r.runnable = runnable;
        return r;
    }

    /**
     * Polls up to 500 times at 20 ms intervals, about 10 seconds, then asserts the condition, so a
     * timeout fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each call builds a fresh loader from a zip holding the four package entries. The technical
     * name Waiter matches the citComponentName set in request.
     */
    private static ExtensibleFrameworkClassLoader loader() throws Exception {
        return new ExtensibleFrameworkClassLoader(ExtensibleFrameworkClassLoaderTest.zip(
                "components.xml", "<c version=\"1.0\"><component technicalName=\"Waiter\" type=\"AGENT\"/></c>",
                "groovy.script", SCRIPT, "message.properties", "A=b", "BuildInfo.txt", "1"));
    }

    @Test
    public void killJobStatusAndIsAlive() throws Exception {
        ExtensibleFrameworkClassLoader loader = loader();
        List<String> statuses = new Vector<>();
        // The callback records every status change as id:status, in the order the calls arrive.
        // The trailing 1 gives the container a single worker, which the queued second request
        // depends on.
        CITContainer container = new CITContainer(null, (id, status) -> statuses.add(id + ":" + status),
                loader, new HashMap(), 1);
        CITAgent agent = (CITAgent) container.getCITSingleObject();
        Map prompts = new HashMap();
        prompts.put("runType", "WaitModule");

        // The first request dispatches the job to the agent with runType WaitModule, so its worker
        // stays inside runJob until killJob. Checked exceptions are wrapped because Runnable.run
        // cannot throw them.
        container.addRequest(request(1L, loader, () -> {
            try {
                agent.dispatchJob(null, logger, new LaunchData("job", "Waiter", 1L, ".", null, null), prompts, new ConnectionsData());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        container.addRequest(request(2L, loader, () -> log.add("second ran")));
        waitFor(() -> log.contains("waiting"));

        assertTrue(container.isAlive(1L));
        assertEquals(AbstractWorker.THREAD_RUNNING, container.getStatus(1L).getStatus());
        assertEquals("dispatchJob", container.getStatus(1L).getInCurrentMethod());
        // the only worker is busy, so the second request waits
        assertTrue(container.isAlive(2L));
        // A null start time shows that request 2 is queued but has not started.
        assertNull(container.getStatus(2L).getStartTime());

        container.killJob(1L);
        // Killing job 1 frees the only worker, which then runs request 2. Both must end before the
        // log and the recorded statuses are checked.
        waitFor(() -> !container.isAlive(1L) && !container.isAlive(2L));
        assertTrue(log.containsAll(List.of("killed", "second ran")));
        // a job killed by the user is not reported as failed
        assertEquals(List.of("1:1", "2:1", "2:3"), statuses);
        assertEquals(AbstractWorker.THREAD_INACTIVE, container.getStatus(1L).getStatus());
        container.stop();
    }

    @Test
    public void addsWorkerWhileAllAreBusy() throws Exception {
        ExtensibleFrameworkClassLoader loader = loader();
        // This constructor takes no class loader or option map. With a limit of 2, both blocked
        // requests can only reach THREAD_RUNNING together if a second worker is started while the
        // first is busy.
        CITContainer container = new CITContainer(null, (id, status) -> {}, 2);
        CountDownLatch release = new CountDownLatch(1);
        // Each request blocks on the shared latch. The loop waits for each one to run before
        // submitting the next, so the second arrives while every existing worker is busy.
        for (long id = 1; id <= 2; id++) {
            container.addRequest(request(id, loader, () -> {
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }));
            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop variable.
            Long runId = id;
            waitFor(() -> container.getStatus(runId).getStatus() == AbstractWorker.THREAD_RUNNING);
        }
        // Releasing the latch lets both runnables return, after which neither run id may still be
        // alive.
        release.countDown();
        waitFor(() -> !container.isAlive(1L) && !container.isAlive(2L));
        container.stop();
    }
}

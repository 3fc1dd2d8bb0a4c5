package com.belrinex.cleanmaster;

import static java.util.concurrent.TimeUnit.SECONDS;

import com.belrinex.cleanmaster.errorhandle.GlobalErrorHandler;
import com.qihoo.antispam.cell.AntiSpamManager;
import com.qihoo.antispam.holmes.a.TaskManager;
import com.qihoo.antispam.holmes.f.Uploader;

import java.net.URI;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import reportserver.ReportServer;

/**
 * Runs each test on the app once its start, with the report server stand-in at the URL that the
 * build sets, has done its background work; ends the test's process afterwards so that the next
 * start begins anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ReportServer server;
    protected final App app = (App) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ReportServer(URI.create(System.getProperty("holmes.server")).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Waits for the background tasks and for those they queued.
     */
    @Before
    public void awaitTasks() throws Exception {
        ExecutorService executor = ReflectionHelpers.getField(TaskManager.getInstance(), "executor");
        executor.submit(() -> { }).get(30, SECONDS);
        executor.submit(() -> { }).get(30, SECONDS);
    }

    /**
     * Clears what a process keeps in static fields: the singletons, the first-run flag and the
     * installed error handlers.
     */
    @After
    public void endProcess() throws Exception {
        awaitTasks();
        ((ExecutorService) ReflectionHelpers.getField(TaskManager.getInstance(), "executor")).shutdown();
        ReflectionHelpers.setStaticField(TaskManager.class, "instance", null);
        Object recorder = AntiSpamManager.getInstance(app).getCellInfoCollector().getRecorder();
        ((Timer) ReflectionHelpers.getField(recorder, "timer")).cancel();
        ReflectionHelpers.setStaticField(AntiSpamManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Uploader.class, "firstRun", true);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        while (handler instanceof GlobalErrorHandler) {
            handler = ReflectionHelpers.getField(handler, "previous");
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    protected void restart() throws Exception {
        endProcess();
        app.onCreate();
    }
}

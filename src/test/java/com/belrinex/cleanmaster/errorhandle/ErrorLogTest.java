package com.belrinex.cleanmaster.errorhandle;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.belrinex.cleanmaster.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ErrorLogTest extends AppTestBase {

    @Test
    public void savedErrorsAreReportedOnceAtTheNextStartAndNonJsonIsKept() throws Exception {
        crash(new IllegalStateException("first"));
        crash(new IllegalArgumentException("second"));
        Files.write(new File(app.getCacheDir(), "err_log_junk").toPath(), "not json".getBytes());

        restart();
        CountDownLatch reported = new CountDownLatch(1);
        AsyncTask.execute(reported::countDown);
        assertTrue(reported.await(10, SECONDS));

        List<String> events = ShadowLog.getLogsForTag("QHStatAgent").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertEquals(2, events.size());
        assertTrue(events.stream().anyMatch(e -> e.startsWith("activity_thread_global_err_handle ")
                && e.contains("err_cls=IllegalStateException") && e.contains("err_msg=first")));
        assertTrue(events.stream().anyMatch(e -> e.contains("err_cls=IllegalArgumentException")
                && e.contains("err_msg=second")));
        assertArrayEquals(new String[]{"err_log_junk"},
                app.getCacheDir().list((dir, name) -> name.startsWith("err_log_")));
    }

    private static void crash(RuntimeException error) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw error;
        });
        thread.start();
        thread.join();
    }
}

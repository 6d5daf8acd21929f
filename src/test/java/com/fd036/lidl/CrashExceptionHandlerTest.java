package com.fd036.lidl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvaza.basecomm.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 27: the handler the app installs at its start logs an uncaught exception and passes it on. */
@RunWith(RobolectricTestRunner.class)
public class CrashExceptionHandlerTest {

    @Test
    public void anUncaughtExceptionIsLoggedAndHandedToTheHandlerItReplaced() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) { passedOn[0] = ex; }
        });
        new AppRun(); // the app's start, as a new process runs it

        IllegalStateException boom = new IllegalStateException("boom in the test");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        assertSame(boom, passedOn[0]);
        File log = new File(FileUtils.getFolderPath() + "LIDL/LogData/Log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("boom in the test"));
    }
}

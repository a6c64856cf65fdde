/*
 * Test helper that records the one answer a ReturnDelegate gets, a value or an error text, and
 * lets value() or error() hold the test, idling Robolectric's main looper until either callback
 * runs or 20 seconds pass.
 */
package com.norvario.testutil;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.stubs.StubServer;

import java.io.File;
import java.io.IOException;

/**
 * Catches what a parser hands its ReturnDelegate, running the main looper until the answer comes.
 */
public class Await<T> implements ReturnDelegate<T> {

    /**
     * Set by either callback and polled by await(); a second callback overwrites value or error,
     * and done stays true.
     */
    private boolean done;
    private T value;
    private String error;

    /** Serves src/test/resources/data as the content servers. */
    public static void startServer() throws IOException {
        StubServer.start(new File("src/test/resources/data"));
    }

    @Override
    public void receive(T value) {
        this.value = value;
        done = true;
    }

    @Override
    public void error(String error) {
        this.error = error;
        done = true;
    }

    private void await() {
        long end = System.currentTimeMillis() + 20000;
        while (!done && System.currentTimeMillis() < end) {
            // Runs posted main-thread work, where the answer may be delivered; otherwise the loop
            // could only time out.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("no answer from the parser", done);
    }

    public T value() {
        await();
        // Fails even when receive() also ran, if error() was called at any point.
        assertNull("parser reported an error", error);
        return value;
    }

    public String error() {
        await();
        assertTrue("parser answered instead of failing", error != null);
        return error;
    }
}

/*
 * Drives StartScreen through JUnitCore inside this JVM, prints every failure's stack trace to
 * standard error before a one-line verdict, and passes that verdict on as the process exit status.
 */
package com.seldavik.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (mvn -q test-compile exec:exec@start): runs the Robolectric-run StartScreen outside surefire
 * and exits 0 when the app came up, 1 otherwise.
 */
public final class StartMain {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartScreen.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("start: " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

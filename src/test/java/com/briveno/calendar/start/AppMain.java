package com.briveno.calendar.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's entry: mvn -B -q test-compile exec:exec@run-app (see README). */
public class AppMain {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "app ran: " + r.getRunTime() + " ms" : "app failed");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

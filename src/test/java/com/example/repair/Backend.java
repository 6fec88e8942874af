package com.example.repair;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * Runs the backend stand-in (stubs/server.py) on the port of the repair.server setting (pom.xml).
 */
public final class Backend {
    private static final int PORT = URI.create(System.getProperty("repair.server")).getPort();
    private static Process process;

    /**
     * (Re)starts the server on a fresh copy of the data file.
     */
    public static void start(String dataFile) throws Exception {
        stop();
        process = new ProcessBuilder("python3", "stubs/server.py", dataFile, "" + PORT).inheritIO().start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException e) {
                Thread.sleep(25);
            }
        }
        fail("the backend stand-in did not start");
    }

    public static void start() throws Exception {
        start("stubs/data.json");
    }

    public static void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    /**
     * Runs the main looper until the condition holds, as replies come in from the server.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

}

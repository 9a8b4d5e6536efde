/*
 * Runs stubs/server/StubServer.java as a child java process over a folder, reads the port it
 * prints, and sets this JVM's http proxy properties to it so plain-http urls in the app reach it.
 * A single static process is shared; start stops any earlier one first, and a shutdown hook stops
 * it when the JVM exits. The await methods let tests poll a condition while running the
 * Robolectric main looper. Only http.proxyHost and http.proxyPort are set, so https requests do
 * not go through the proxy.
 */
package com.melnofen.snacvideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/server/StubServer.java in its own process over a folder, and points this JVM's HTTP
 * proxy at it, so the app's own urls reach it.
 */
final class StubServer {
    /**
     * The one running server, or null when none is running.
     */
    private static Process process;

    static {
        // Stops the child process at JVM exit even if a test never called stop.
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
    }

    private StubServer() {
    }

    static void start(File folder) throws IOException {
        // Stopping first keeps a second start from leaving the earlier process running.
        stop();
        // Uses the running JVM's own java binary; passing a .java file runs it directly in
        // source-file mode.
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "stubs/server/StubServer.java", folder.getAbsolutePath(),
                System.getenv("STUB_SERVER_PORT_FILE")).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints its first line, for example "listening 41234", which
        // yields port 41234.
        String line = out.readLine();
        if (line == null || !line.startsWith("listening ")) {
            throw new IOException("stub server did not start: " + line);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", line.substring("listening ".length()).trim());
    }

    static boolean isRunning() {
        return process != null;
    }

    static void stop() {
        if (process != null) {
            // destroy, then waitFor, so the process has ended before a later start runs; an
            // interrupt is restored rather than swallowed.
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    static void write(File file, byte[] data) throws IOException {
        // Creates any missing parent folders before writing, so callers can write into new
        // directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** Runs the main looper, advancing the clock, until done() or 20 s of real time. */
    static boolean await(BooleanSupplier done) {
        return await(done, 20_000);
    }

    static boolean await(BooleanSupplier done, long millis) {
        // Each pass advances the looper clock by 50 ms and sleeps 10 ms of real time, so server
        // and background threads make progress while posted main-thread work and delays run.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs whatever the last pass posted; the condition is checked once more, so
        // a timeout returns false instead of throwing.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}

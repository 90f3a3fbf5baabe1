/*
 * Boots one ExampleHost per test JVM when this class first loads, after replacing System.out with
 * a tee that copies every byte to the real console and to an in-memory buffer. A test calls mark
 * to note the buffer's size, drives the host with type or ticks, and reads back with since the
 * lines printed after that mark. fresh deletes a world's save folder before starting it, so each
 * start begins from an empty save.
 */
package com.welrato.trusting;

import com.welrato.trusting.example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** The one boot of the mod per test JVM, through ExampleHost's own start, with its output kept. */
public final class Game {
    /**
     * OUT must be declared above HOST because static fields initialise in textual order, and
     * boot's tee writes into OUT.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    public static final ExampleHost HOST = boot();

    private Game() {
    }

    private static ExampleHost boot() {
        PrintStream console = System.out;
        // The tee writes each byte under the OUT lock, which mark and since also take, so a size
        // or snapshot is never read mid-write; since decodes with the same UTF-8 charset used
        // here.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (OUT) {
                    OUT.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        try {
            return fresh("tests");
        } catch (Exception e) {
            // A static initialiser cannot throw a checked exception, so a failed start surfaces as
            // an ExceptionInInitializerError on first use of Game.
            throw new IllegalStateException(e);
        }
    }

    /** Starts the named world afresh: what an earlier run saved there is removed first. */
    public static ExampleHost fresh(String world) throws Exception {
        Path save = Path.of("run", "saves", world);
        if (Files.exists(save)) {
            try (Stream<Path> files = Files.walk(save)) {
                // Reverse order puts a path after everything beneath it, so each directory is
                // already empty when it is deleted.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
        return ExampleHost.start(world);
    }

    /** Types each line as the player, runs one tick, and returns what was printed meanwhile. */
    public static List<String> type(String... lines) {
        int mark = mark();
        for (String line : lines) {
            HOST.type(line);
        }
        HOST.tick();
        return since(mark);
    }

    /** Runs n game ticks and returns what was printed meanwhile. */
    public static List<String> ticks(int n) {
        int mark = mark();
        for (int i = 0; i < n; i++) {
            HOST.tick();
        }
        return since(mark);
    }

    public static int mark() {
        synchronized (OUT) {
            return OUT.size();
        }
    }

    public static List<String> since(int mark) {
        synchronized (OUT) {
            byte[] all = OUT.toByteArray();
            // Decodes only the bytes from mark to the end: with mark 10 and 25 bytes held, the
            // last 15 bytes are split into lines.
            return new String(all, mark, all.length - mark, StandardCharsets.UTF_8).lines().toList();
        }
    }
}

/*
 * Stand-in for the app's Rust core (host program). Page messages are handed to the sink as the
 * line "ipc <webViewId> <url> <message>", which a run prints by default.
 */
package com.dalmevex.teacherpal.teacher;

import java.util.function.Consumer;

public final class Rust {
    public static volatile Consumer<String> sink = System.out::println;

    public static void ipc(String webViewId, String url, String message) {
        sink.accept("ipc " + webViewId + " " + url + " " + message);
    }
}

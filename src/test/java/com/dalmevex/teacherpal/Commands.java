package com.dalmevex.teacherpal;

import static org.junit.Assert.assertEquals;

import app.tauri.plugin.Invoke;
import java.util.ArrayList;
import java.util.List;

// Calls plugin commands by name as the host does.
public final class Commands {
    // Runs each named command with args, on this thread or a worker; each Invoke must get exactly the one answer.
    public static void expect(Object plugin, boolean worker, String args, String answer, String... names) throws Exception {
        for (String name : names) {
            List<String> out = new ArrayList<>();
            Runnable call = () -> {
                try {
                    plugin.getClass().getMethod(name, Invoke.class).invoke(plugin, new Invoke(args, out::add));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            };
            if (worker) {
                Thread thread = new Thread(call);
                thread.start();
                thread.join();
            } else {
                call.run();
            }
            assertEquals(name + " " + args, List.of(answer), out);
        }
    }
}

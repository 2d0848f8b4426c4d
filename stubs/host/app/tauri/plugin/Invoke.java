/*
 * Stand-in for the Tauri runtime's Android API (the host that loads the plugins): one call of a
 * plugin command. It carries the command's arguments as the raw JSON text the page sent, and hands
 * each answer on to whoever sent the command, as a line "resolve {...}" or "reject CODE".
 */
package app.tauri.plugin;

import java.util.function.Consumer;

public class Invoke {
    private final String rawArgs;
    private final Consumer<String> sender;

    public Invoke(String rawArgs, Consumer<String> sender) {
        this.rawArgs = rawArgs;
        this.sender = sender;
    }

    public String getRawArgs() {
        return rawArgs;
    }

    public void resolve(JSObject data) {
        sender.accept("resolve " + data);
    }

    public void reject(String code, String message) {
        sender.accept("reject " + code);
    }
}

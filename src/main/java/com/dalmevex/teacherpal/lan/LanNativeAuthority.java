/*
 * Binds one LanPlugin for the Rust side: the plugin last installed while it could be bound is the
 * one the authority owns.
 */
package com.dalmevex.teacherpal.lan;

import java.util.concurrent.atomic.AtomicReference;

public final class LanNativeAuthority {
    public static final LanNativeAuthority INSTANCE = new LanNativeAuthority();

    private final AtomicReference<LanPlugin> owned = new AtomicReference<>();

    private LanNativeAuthority() {
    }

    public void install(LanPlugin plugin) {
        plugin.nativeMarkBound();
        if (plugin.nativeBound()) {
            owned.set(plugin);
        }
    }

    public boolean owns(LanPlugin plugin) {
        return owned.get() == plugin;
    }

    public void clear(LanPlugin plugin) {
        owned.compareAndSet(plugin, null);
    }
}

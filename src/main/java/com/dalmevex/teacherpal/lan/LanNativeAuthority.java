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

    public void install$app_universalRelease(LanPlugin plugin) {
        plugin.nativeMarkBound$app_universalRelease();
        if (plugin.nativeBound$app_universalRelease()) {
            owned.set(plugin);
        }
    }

    public boolean owns$app_universalRelease(LanPlugin plugin) {
        return owned.get() == plugin;
    }

    public void clear$app_universalRelease(LanPlugin plugin) {
        owned.compareAndSet(plugin, null);
    }
}

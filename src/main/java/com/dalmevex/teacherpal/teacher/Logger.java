/*
 * Provides a companion helper that joins path segments with "/" through TextUtils, returning early
 * when none are given.
 */
package com.dalmevex.teacherpal.teacher;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {
        public static void joinPath(String... strings) {
            if (strings.length == 0) {
                return;
            }
            TextUtils.join("/", strings);
        }
    }
}

/*
 * Stand-in for the Tauri runtime's Android API (the host that loads the plugins): marks a class
 * the host loads as a plugin. Kept at run time so the host can find it.
 */
package app.tauri.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TauriPlugin {
}

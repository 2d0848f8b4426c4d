/*
 * Stand-in for the Tauri runtime's Android API (the host that loads the plugins): the host
 * activity as the lifecycle callbacks receive it. The host's activity is itself an ActivityHost
 * (TauriActivity implements it), so plugins compare it with == against their own activity.
 */
package unnamed;

public interface ActivityHost {
}

/*
 * Stand-in for Tauri's generated glue (host program): the activity that hosts the app's web view.
 * Here it is a plain Activity that the host hands to the plugins' lifecycle callbacks.
 */
package com.dalmevex.teacherpal.teacher;

import android.app.Activity;

import unnamed.ActivityHost;

public abstract class TauriActivity extends Activity implements ActivityHost {
}

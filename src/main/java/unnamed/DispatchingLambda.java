/*
 * One class for the main window's small callbacks, told apart by id. Id 11 is the window-insets
 * listener that MainActivity installs on its content view.
 */
package unnamed;

import android.view.View;

import com.dalmevex.teacherpal.teacher.MainActivity;

public final class DispatchingLambda {
    public final int id;

    public DispatchingLambda(int id) {
        this.id = id;
    }

    public WindowInsetsWrapper invoke(View view, WindowInsetsWrapper insets) {
        if (id == 11) {
            return MainActivity.onApplyInsets(view, insets);
        }
        throw new IllegalStateException("no callback with id " + id);
    }
}

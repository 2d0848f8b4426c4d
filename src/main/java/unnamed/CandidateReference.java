/*
 * The reference to LanScopeFactory's candidate method that the host-made LanPlugin reserves its
 * scopes through: invoke(activity, ceilings) returns the new reservation.
 */
package unnamed;

import android.app.Activity;

import com.dalmevex.teacherpal.lan.LanCeilings;

public final class CandidateReference implements CoroutineFunction {
    // The reference's arity, receiver, owner, name and signature describe the one target it calls.
    public CandidateReference(int arity, ReferenceReceiver receiver, Class<?> owner, String name, String signature) {
    }

    @Override
    public Object invoke(Object activity, Object ceilings) {
        return LanScopeFactory.candidate((Activity) activity, (LanCeilings) ceilings);
    }
}

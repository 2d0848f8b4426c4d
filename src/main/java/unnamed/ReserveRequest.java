/*
 * A parsed reserve command: non-empty owner and positive minutes and bytes ceilings, checked by
 * LanWire.
 */
package unnamed;

import com.dalmevex.teacherpal.lan.LanCeilings;

public final class ReserveRequest {
    public final String owner;
    public final LanCeilings ceilings;

    public ReserveRequest(String owner, LanCeilings ceilings) {
        this.owner = owner;
        this.ceilings = ceilings;
    }
}

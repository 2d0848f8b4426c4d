package unnamed;

import android.app.Activity;
import android.os.SystemClock;

import com.dalmevex.teacherpal.lan.LanCeilings;

import java.util.UUID;

// Makes the reservation behind a LAN scope: a random scope id, and a range that starts now and
// lasts the ceilings' minutes.
public final class LanScopeFactory {
    public static CheckResult candidate(Activity activity, LanCeilings ceilings) {
        long rangeStart = SystemClock.elapsedRealtime();
        return new CheckResult(UUID.randomUUID().toString(), rangeStart, rangeStart + ceilings.minutes * 60_000L,
                ceilings, activity);
    }
}

package com.dalmevex.teacherpal.lan;

// A reserve request's ceilings: how many minutes the scope lives, the largest body it accepts
// from the device, and whether it talks to devices over HTTPS only.
public final class LanCeilings {
    public final int minutes;
    public final int bytes;
    public final boolean secure;

    public LanCeilings(int minutes, int bytes, boolean secure) {
        this.minutes = minutes;
        this.bytes = bytes;
        this.secure = secure;
    }
}

// Stand-in under the ProGuard name com.b.a.c.c: a BLE scan filter of the BLE library stand-in (see com.b.a.StandInDevice).
// The only filter the app builds is the empty one, which lets every device through.
package com.b.a.c;

public final class c {

    private c() {
    }

    /** Builder. */
    public static final class a_2 {

        /** Builds an empty filter (matches every device). */
        public c a() {
            return new c();
        }
    }
}

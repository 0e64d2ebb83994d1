// Stand-in under the ProGuard name com.b.a.c.f: BLE scan settings of the BLE library stand-in (see com.b.a.StandInDevice).
// The stand-in scans the same way whatever they are, so it keeps none of them.
package com.b.a.c;

public final class f {

    private f() {
    }

    /** Builder. */
    public static final class a_2 {

        /** Scan mode. */
        public a_2 a(int scanMode) {
            return this;
        }

        /** Callback type. */
        public a_2 b(int callbackType) {
            return this;
        }

        /** Builds the settings. */
        public f a() {
            return new f();
        }
    }
}

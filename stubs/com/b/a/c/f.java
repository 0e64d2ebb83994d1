// Stand-in under the ProGuard name com.b.a.c.f: BLE scan settings of the BLE library stand-in (see com.b.a.StandInDevice).
// The stand-in keeps the values but scans the same way whatever they are.
package com.b.a.c;

public final class f {

    final int scanMode;
    final int callbackType;

    private f(int scanMode, int callbackType) {
        this.scanMode = scanMode;
        this.callbackType = callbackType;
    }

    /** Builder. */
    public static final class a_2 {

        private int scanMode;
        private int callbackType = 1;

        /** Scan mode. */
        public a_2 a(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        /** Callback type. */
        public a_2 b(int callbackType) {
            this.callbackType = callbackType;
            return this;
        }

        /** Builds the settings. */
        public f a() {
            return new f(scanMode, callbackType);
        }
    }
}

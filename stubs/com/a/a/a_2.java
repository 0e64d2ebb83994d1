// Stand-in under the ProGuard name com.a.a.a_2: ReplayingShare, handing on to com.jakewharton.rx.ReplayingShare (replaying-share 2.2.0).
package com.a.a;

import com.jakewharton.rx.ReplayingShare;

public final class a_2 {

    private a_2() {
    }

    /** ReplayingShare.instance(), for b.a.k's compose. */
    public static <T> ReplayingShare<T> a() {
        return ReplayingShare.instance();
    }
}

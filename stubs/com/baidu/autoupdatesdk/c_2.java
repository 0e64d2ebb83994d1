// Stand-in under the ProGuard name c_2: the update check. There is no update server, so it checks
// nothing: it reports "no update found" (f_2.a()), then "check complete" (f_2.b()).
package com.baidu.autoupdatesdk;

import android.app.Activity;

public final class c_2 {

    private c_2() {
    }

    public static void a(Activity activity, f_2 callback, boolean option) {
        callback.a();
        callback.b();
    }
}

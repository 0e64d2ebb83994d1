// Stand-in for the update-check service. There is no update server, so it checks nothing: it
// reports "no update found", then "check complete".
package com.baidu.autoupdatesdk;

import android.app.Activity;

public final class UpdateChecker {

    private UpdateChecker() {
    }

    public static void check(Activity activity, UpdateCheckCallback callback, boolean option) {
        callback.onNoUpdateFound();
        callback.onCheckComplete();
    }
}

// Stand-in for the update-check callback. There is no update server; see UpdateChecker.
package com.baidu.autoupdatesdk;

public interface UpdateCheckCallback {

    void onNoUpdateFound();

    void onCheckComplete();
}

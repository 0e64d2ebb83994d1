// Stand-in under the ProGuard name f_2: the update-check callback. There is no update server; see c_2.
package com.baidu.autoupdatesdk;

public interface f_2 {

    /** No update was found. */
    void a();

    /** The check is complete. */
    void b();
}

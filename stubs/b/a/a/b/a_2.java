// Stand-in under the ProGuard name b.a.a.b.a_2: the main-thread scheduler, handing on to RxAndroid (io.reactivex.android.schedulers.AndroidSchedulers).
package b.a.a.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a_2 {

    private a_2() {
    }

    /** AndroidSchedulers.mainThread() */
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}

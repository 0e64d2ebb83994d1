// Stand-in under the ProGuard name b.a.h.a_2: the global error hook, handing on to RxJava 2 (io.reactivex.plugins.RxJavaPlugins).
package b.a.h;

import b.a.d.e;

import io.reactivex.plugins.RxJavaPlugins;

public final class a_2 {

    private a_2() {
    }

    /** RxJavaPlugins.setErrorHandler(handler) */
    public static void a(final e<? super Throwable> handler) {
        RxJavaPlugins.setErrorHandler(t -> handler.b(t));
    }
}

// Stand-in under the ProGuard name b.a.b.c: a Disposable, handing on to RxJava 2 (io.reactivex.disposables.Disposable).
package b.a.b;

import io.reactivex.disposables.Disposable;

public final class c {

    final Disposable disposable;

    public c(Disposable disposable) {
        this.disposable = disposable;
    }

    /** dispose() */
    public void a() {
        disposable.dispose();
    }

    /** isDisposed() */
    public boolean b() {
        return disposable.isDisposed();
    }
}

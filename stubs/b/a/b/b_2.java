// Stand-in under the ProGuard name b.a.b.b_2: a CompositeDisposable, handing on to RxJava 2 (io.reactivex.disposables.CompositeDisposable).
package b.a.b;

import io.reactivex.disposables.CompositeDisposable;

public final class b_2 {

    private final CompositeDisposable composite = new CompositeDisposable();

    /** dispose(): disposes everything added, and anything added later at once. */
    public void a() {
        composite.dispose();
    }

    /** add(d) */
    public void a(c disposable) {
        composite.add(disposable.disposable);
    }
}

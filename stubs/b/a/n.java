// Stand-in under the ProGuard name b.a.n: an ObservableSource, handing on to RxJava 2 (io.reactivex.ObservableSource).
package b.a;

import io.reactivex.ObservableSource;

public interface n<T> extends ObservableSource<T> {
}

// Stand-in for the single-value result of the BLE stand-in's read (the app never names this type), handing on to RxJava 2 (io.reactivex.Single).
package b.a;

import b.a.b.c;
import b.a.d.e;

import io.reactivex.Single;

public final class OneShot<T> {

    private final Single<T> single;

    public OneShot(Single<T> single) {
        this.single = single;
    }

    /** subscribe(onSuccess) */
    public c d(final e<? super T> onSuccess) {
        return new c(single.subscribe(t -> onSuccess.b(t)));
    }
}

// Stand-in under the ProGuard name b.a.k: an Observable, handing on to RxJava 2 (io.reactivex.Observable).
package b.a;

import b.a.b.c;
import b.a.d.e;
import b.a.d.f;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

import java.util.concurrent.TimeUnit;

public final class k<T> implements n<T> {

    private final Observable<T> observable;

    public k(Observable<T> observable) {
        this.observable = observable;
    }

    /** Observable.timer(delay, unit) */
    public static k<Long> a(long delay, TimeUnit unit) {
        return new k<>(Observable.timer(delay, unit));
    }

    /** observeOn(scheduler) */
    public k<T> a(Scheduler scheduler) {
        return new k<>(observable.observeOn(scheduler));
    }

    /** compose(transformer) */
    public <R> k<R> a(ObservableTransformer<? super T, ? extends R> transformer) {
        return new k<R>(observable.compose(transformer));
    }

    /** doOnSubscribe: the consumer gets the subscription as a b.a.b.c. */
    public k<T> b(final e<? super c> onSubscribe) {
        return new k<>(observable.doOnSubscribe(d -> onSubscribe.b(new c(d))));
    }

    /** flatMap(mapper) */
    public <R> k<R> b(final f<? super T, ? extends n<? extends R>> mapper) {
        return new k<R>(observable.flatMap(t -> mapper.a(t)));
    }

    /** subscribe(onNext, onError) */
    public c a(final e<? super T> onNext, final e<? super Throwable> onError) {
        return new c(observable.subscribe(t -> onNext.b(t), t -> onError.b(t)));
    }

    /** subscribe(onNext) */
    public c c(final e<? super T> onNext) {
        return new c(observable.subscribe(t -> onNext.b(t)));
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        observable.subscribe(observer);
    }
}

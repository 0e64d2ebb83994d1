// Stand-in under the ProGuard name b.a.d.e: the app's own Consumer interface; b.a.k adapts it to RxJava 2's io.reactivex.functions.Consumer.
package b.a.d;

public interface e<T> {

    /** Takes one value (RxJava: accept). */
    void b(T t);
}

// Stand-in under the ProGuard name b.a.d.f: the app's own Function interface; b.a.k adapts it to RxJava 2's io.reactivex.functions.Function.
package b.a.d;

public interface f<T, R> {

    /** Maps one value (RxJava: apply). */
    R a(T t);
}

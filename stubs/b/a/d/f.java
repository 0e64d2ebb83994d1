// Stand-in under the ProGuard name b.a.d.f: a Function, handing on to RxJava 2 (io.reactivex.functions.Function).
package b.a.d;

public interface f<T, R> {

    /** Maps one value (RxJava: apply). */
    R a(T t);
}

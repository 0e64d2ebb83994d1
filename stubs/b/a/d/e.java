// Stand-in under the ProGuard name b.a.d.e: a Consumer, handing on to RxJava 2 (io.reactivex.functions.Consumer).
package b.a.d;

public interface e<T> {

    /** Takes one value (RxJava: accept). */
    void b(T t);
}

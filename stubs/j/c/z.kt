// Stand-in for RxJava 2's Observable under its minified name j.c.z, handed on to the served RxJava 2.
package j.c

typealias z<T> = io.reactivex.Observable<T>

// Stand-in for RxJava 3's Schedulers under its minified name j.c.b1.n.b: e() is the I/O scheduler,
// handed on to the served RxJava 3.
package j.c.b1.n;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class b {
    public static Scheduler e() {
        return Schedulers.io();
    }
}

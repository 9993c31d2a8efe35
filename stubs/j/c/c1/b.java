// Stand-in for RxJava 2's Schedulers under its minified name j.c.c1.b: d() is the I/O scheduler,
// handed on to the served RxJava 2.
package j.c.c1;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class b {
    public static Scheduler d() {
        return Schedulers.io();
    }
}

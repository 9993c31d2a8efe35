/*
 * Small functional interfaces, each with one invoke method, let callers pass actions, suppliers,
 * consumers and functions of up to three arguments as lambdas.
 */
package app.file;

public class Callbacks {
    public interface Action2 {
        void invoke();
    }

    public interface Supplier<R> {
        R invoke();
    }

    public interface Consumer1<T1> {
        void invoke(T1 arg0);
    }

    public interface Consumer2<T1, T2> {
        void invoke(T1 arg0, T2 arg1);
    }

    public interface Consumer3<T1, T2, T3> {
        void invoke(T1 arg0, T2 arg1, T3 arg2);
    }

    public interface Function1<T1, R> {
        R invoke(T1 arg0);
    }

    public interface Function2<T1, T2, R> {
        R invoke(T1 arg0, T2 arg1);
    }

    public interface Function3<T1, T2, T3, R> {
        R invoke(T1 arg0, T2 arg1, T3 arg2);
    }

    /**
     * The Throwing variants declare throws Exception, so lambdas may throw checked exceptions that
     * whoever calls invoke must catch or declare.
     */
    public interface ThrowingAction {
        void invoke() throws Exception;
    }

    public interface ThrowingConsumer1<T1> {
        void invoke(T1 arg0) throws Exception;
    }

    public interface ThrowingSupplier<R> {
        R invoke() throws Exception;
    }

    public interface ThrowingFunction1<T1, R> {
        R invoke(T1 arg0) throws Exception;
    }
}

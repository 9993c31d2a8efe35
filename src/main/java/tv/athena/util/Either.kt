/*
 * Holds a value of one of two types, Left or Right; callers branch on it with either() or the
 * isLeft and isRight checks.
 */
package tv.athena.util

sealed class Either<out L, out R> {
    data class Left<out T>(val a: T): Either<T, Nothing>()
    data class Right<out T>(val b: T): Either<Nothing, T>()

    /**
     * Runs only the function for the held side and returns its result as Any.
     */
    inline fun either(fnL: (L) -> Any, fnR: (R) -> Any): Any =
            when (this) {
                is Left -> fnL(a)
                is Right -> fnR(b)
            }

    val isLeft get() = this is Left<L>
    val isRight get() = this is Right<R>


    fun <L> left(a: L) = Left(a)
    fun <R> right(b: R) = Right(b)
}

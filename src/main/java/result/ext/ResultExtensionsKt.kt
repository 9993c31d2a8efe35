/*
 * Extension functions over kittinunf Result that branch on Success or Failure. Several of them
 * turn an exception thrown by a supplied lambda into a Failure instead of letting it escape.
 */
package result.ext

import com.github.kittinunf.result.Result

/**
 * Returns true only for a Success whose value passes predicate; Success(3) with { it > 2 } gives
 * true. A Failure or a throwing predicate gives false.
 */
fun <V, E : Exception> Result<V, E>.any(predicate: (V) -> Boolean): Boolean {
  return try {
    when (this) {
      is Result.Success -> predicate(value)
      is Result.Failure -> false
    }
  } catch (e: Exception) {
    false
  }
}

/**
 * Runs f only on a Failure and ignores a Success.
 */
fun <E : Exception> Result<*, E>.failure(f: (E) -> Unit) {
  when (this) {
    is Result.Success -> value
    is Result.Failure -> f(error)
  }
}

/**
 * Calls other only when this is a Success. Both values are paired; otherwise the first Failure, or
 * any thrown exception, becomes the result.
 */
@Suppress("UNCHECKED_CAST")
fun <V, U> Result<V, *>.fanout(other: () -> Result<U, *>): Result<Pair<V, U>, *> {
  return try {
    when (this) {
      is Result.Success -> {
        val oValue = value
        when (val otherResult = other()) {
          is Result.Success -> {
            try {
              return Result.Success(oValue to otherResult.value)
            } catch (e: Exception) {
              Result.Failure(e)
            }
          }
          is Result.Failure -> Result.Failure(otherResult.error)
        }
      }
      is Result.Failure -> Result.Failure(error)
    }
  } catch (e: Exception) {
    Result.Failure(e)
  }
}

/**
 * Runs transform only on a Success and returns its Result as is; exceptions thrown by transform
 * are caught.
 */
@Suppress("UNCHECKED_CAST")
fun <V, U, E : Exception> Result<V, E>.flatMap(transform: (V) -> Result<U, E>): Result<U, E> {
  return try {
    when (this) {
      is Result.Success -> {
        transform(value)
      }
      is Result.Failure -> Result.Failure(error)
    }
  } catch (e: Exception) {
    Result.Failure(e as E)
  }
}

/**
 * Lets transform recover or re-type a Failure; a Success is rebuilt with the new error type.
 */
fun <V, E : Exception, E2 : Exception> Result<V, E>.flatMapError(transform: (E) -> Result<V, E2>): Result<V, E2> {
  return when (this) {
    is Result.Success -> Result.Success(value)
    is Result.Failure -> transform(error)
  }
}

/**
 * Casts the value or the error to X, giving null when it is not an X.
 */
inline fun <reified X> Result<*, *>.unwrap(): X? {
  return when (this) {
    is Result.Success -> value as? X
    is Result.Failure -> error as? X
  }
}

/**
 * The error is discarded when the fallback is used.
 */
fun <V : Any, E : Exception> Result<V, E>.getOrElse(fallback: V): V {
  return if (this is Result.Success) value else fallback
}

fun <V, U, E : Exception> Result<V, E>.map(transform: (V) -> U): Result<U, E> {
  return try {
    when (this) {
      is Result.Success -> Result.Success(transform(value))
      is Result.Failure -> Result.Failure(error)
    }
  } catch (e: Exception) {
    Result.Failure(e as E)
  }
}

fun <V, E : Exception, E2 : Exception> Result<V, E>.mapError(transform: (E) -> E2): Result<V, E2> {
  return when (this) {
    is Result.Success -> Result.Success(value)
    is Result.Failure -> Result.Failure(transform(error))
  }
}

fun <V : Any, E : Exception> Result<V, E>.or(fallback: V): Result.Success<V> {
  return if (this is Result.Success) this else Result.Success(fallback)
}

/**
 * Counterpart of failure: f runs only on a Success.
 */
fun <V> Result<V, *>.success(f: (V) -> Unit) {
  when (this) {
    is Result.Success -> f(value)
    is Result.Failure -> error
  }
}

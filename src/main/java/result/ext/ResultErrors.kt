/*
 * Collects the error of each Failure among the given results, in argument order, and flags whether
 * any were found.
 */
package result.ext

import com.github.kittinunf.result.Result

class ResultErrors<E : Exception>(vararg resultSequence: Result<*, E>) {
  val errors: List<E> = mutableListOf<Result.Failure<E>>().let { errorPairs ->
    resultSequence.forEach {
      if (it is Result.Failure<E>) {
        errorPairs.add(it)
      }
    }
    errorPairs.map { it.error }
  }
  val hasErrors = errors.isNotEmpty()
}

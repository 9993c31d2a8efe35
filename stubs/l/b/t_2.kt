// Stands for the minified kotlinx.coroutines cancellation exception (l.b = kotlinx.coroutines) that
// CoroutineScopeKit leaves unreported; hands on to the served kotlinx.coroutines type.
package l.b

typealias t_2 = kotlinx.coroutines.CancellationException

/*
 * Immutable value holder pairing a class name with a cover resource id and a pro flag.
 */
package app.lordevo

@Suppress("unused")
data class LordeVoTypeWrapper(
	val originalClassName: String,
	val coverResId: Int,
	val isPro: Boolean
)

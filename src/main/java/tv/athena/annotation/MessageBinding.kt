package tv.athena.annotation

/**
 * Marks a method that receives a SlyMessage; SlyBridge finds it by reflection and hands it to the
 * class's "$$SlyBinder".
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class MessageBinding(val scheduler: Int = 0)

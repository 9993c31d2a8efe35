package tv.athena.annotation

import kotlin.reflect.KClass

/**
 * Marks the implementation of a service interface; its "<interface>$$AxisBinder" builds it for Axis.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServiceRegister(val serviceInterface: KClass<*>)

package com.dralavo.net.wup.converter

/**
 * Names the remote (WUP) service that a Retrofit method calls.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServiceName(val value: String)

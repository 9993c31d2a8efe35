package com.dralavo.net.wup.converter

/**
 * Names the function of the remote (WUP) service that a Retrofit method calls.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class FuncName(val value: String)

package tv.athena.crash.api

/**
 * Configuration handed out by [ICrashService.config]; no caller reads a setting from it yet.
 */
interface ICrashConfig

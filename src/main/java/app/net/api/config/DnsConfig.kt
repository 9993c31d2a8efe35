package app.net.api.config

import app.sdk.dns.executor.TaskExecutor

/**
 * The callback the app hands to the HTTP-DNS SDK when HttpDnsResolver starts it.
 */
class DnsConfig : TaskExecutor.Callback

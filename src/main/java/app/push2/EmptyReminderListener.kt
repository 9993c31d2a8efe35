/*
 * Accepts reminder callbacks and ignores every field they carry.
 */
package app.push2

import app.pushsdk.api.config.ReminderListener

class EmptyReminderListener : ReminderListener {
    override fun onReminder(title: String, time: Long, startTime: String, endTime: String) {
    }
}

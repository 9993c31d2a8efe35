/*
 * Declares one callback that carries a title, a long time and two string times.
 */
package app.pushsdk.api.config;

/** Told when a push asks for the user's log between two times. */
public interface ReminderListener {
    void onReminder(String title, long time, String startTime, String endTime);
}

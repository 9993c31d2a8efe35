package app.pushsdk.api.config;

/** Runs the action (a deep link) of a clicked push. */
public interface PushCallback {
    void handleAction(String action);
}

// Stand-in for a heytap (OPPO) push message type (heytap push SDK, not served).
package com.heytap.mcssdk.mode;

public class SptDataMessage {
    private final String content;

    public SptDataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

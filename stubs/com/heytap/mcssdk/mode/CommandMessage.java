// Stand-in for the heytap (OPPO) push command message (heytap push SDK, not served).
package com.heytap.mcssdk.mode;

public class CommandMessage {
    private final String content;
    private final int command;
    private final String params;

    public CommandMessage(String content, int command, String params) {
        this.content = content;
        this.command = command;
        this.params = params;
    }

    public String getContent() {
        return content;
    }

    public int getCommand() {
        return command;
    }

    public String getParams() {
        return params;
    }
}

/*
 * Takes the message JSON and returns the payload JSON to use instead.
 */
package com.yy.pushsvc.bridge;

import org.json.JSONObject;

/** Lets the app rewrite a message before it is handed on. */
public interface IPreMsgAdapter {
    JSONObject getPayload(JSONObject msg);
}

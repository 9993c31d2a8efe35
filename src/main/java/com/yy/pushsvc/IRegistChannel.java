/*
 * Told the token a push channel registered, along with that channel's name.
 */
package com.yy.pushsvc;

public interface IRegistChannel {
    void onRegToken(String token, String channel);
}

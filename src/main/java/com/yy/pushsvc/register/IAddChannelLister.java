/*
 * Passed to IRegister.init so that a channel can be added as an IRegister under a pushType name.
 */
package com.yy.pushsvc.register;

public interface IAddChannelLister {
    void addChannel(String pushType, IRegister register);
}

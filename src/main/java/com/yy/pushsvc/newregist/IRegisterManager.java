/*
 * A setter interface that takes a RegisterType, an IRegistChannel and an IPushEvent; it declares
 * no getters.
 */
package com.yy.pushsvc.newregist;

import com.yy.pushsvc.IPushEvent;
import com.yy.pushsvc.IRegistChannel;

public interface IRegisterManager {
    void setRegistType(RegisterType registType);

    void setIRegistChannel(IRegistChannel iRegistChannel);

    void setIPushEvent(IPushEvent iPushEvent);
}

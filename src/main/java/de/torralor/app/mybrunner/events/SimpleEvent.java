/*
 * Plain command event whose command type AccountHandler reads to open the login dialog or log out.
 */
package de.torralor.app.mybrunner.events;

import de.torralor.app.mybrunner.param.BaseParam;

public class SimpleEvent extends BaseEvent {
    public SimpleEvent(BaseParam param) {
        super(param);
    }
}

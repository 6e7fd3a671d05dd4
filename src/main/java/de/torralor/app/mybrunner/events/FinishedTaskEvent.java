/*
 * Event reporting a finished task; getTypedParameter casts back to FinishedTaskParam, which throws
 * if setParam stored another type.
 */
package de.torralor.app.mybrunner.events;

import de.torralor.app.mybrunner.param.FinishedTaskParam;

public class FinishedTaskEvent extends BaseEvent {
    public FinishedTaskEvent(FinishedTaskParam param) {
        super(param);
    }

    public FinishedTaskParam getTypedParameter() {
        return (FinishedTaskParam) getParam();
    }
}

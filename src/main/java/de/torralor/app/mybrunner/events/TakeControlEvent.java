/*
 * Take-control event; its constructor accepts any BaseParam, so getTypedParameter throws
 * ClassCastException unless it holds a TakeControlParam.
 */
package de.torralor.app.mybrunner.events;

import de.torralor.app.mybrunner.param.BaseParam;
import de.torralor.app.mybrunner.param.TakeControlParam;

public class TakeControlEvent extends BaseEvent {
    public TakeControlEvent(BaseParam param) {
        super(param);
    }

    public TakeControlParam getTypedParameter() {
        return (TakeControlParam) getParam();
    }
}

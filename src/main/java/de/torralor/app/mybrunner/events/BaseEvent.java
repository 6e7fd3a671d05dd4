/*
 * Abstract event base carrying one BaseParam; subclasses differ only by type, so EventBus routes
 * each to its own onEvent handler.
 */
package de.torralor.app.mybrunner.events;

import de.torralor.app.mybrunner.param.BaseParam;

abstract public class BaseEvent {
    private BaseParam mParam;

    public BaseEvent(BaseParam param) {
        this.mParam = param;
    }

    public BaseParam getParam() {
        return mParam;
    }

    public void setParam(BaseParam param) {
        this.mParam = param;
    }
}

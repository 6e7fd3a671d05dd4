/*
 * Event type asking subscribers to start the task described by its parameter.
 */
package de.torralor.app.mybrunner.events;

import de.torralor.app.mybrunner.param.BaseParam;

public class ExecuteTaskEvent extends BaseEvent {
    public ExecuteTaskEvent(BaseParam param) {
        super(param);
    }
}

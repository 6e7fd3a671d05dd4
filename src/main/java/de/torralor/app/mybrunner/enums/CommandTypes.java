/*
 * Command kinds set on task parameters and used by AccountHandler to route events and tasks.
 */
package de.torralor.app.mybrunner.enums;

public enum CommandTypes {
    LOGIN,
    LOGOUT,
    CHECKTOKEN,
    GETCONTROLS,
    TAKECONTROL,
    TAKEVNCCONTROL
}

package de.torralor.app.mybrunner.enums;

/*
 * Status of a Background Task
 */
public enum TaskState {
    OK,
    FAILED,
    INCANCEL,
    CANCELLED,
    UNDEFINED,
    NOTHING2DO
}

/*
 * Two account states carried by AccountEvent after a login succeeds or a logout is handled.
 */
package de.torralor.app.mybrunner.enums;

public enum AccountStates {
    LOGGED_IN,
    LOGGED_OUT
}

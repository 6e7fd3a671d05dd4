/*
 * Login methods; LoginHandler stores the ordinal, so reordering constants changes how saved
 * preferences read back.
 */
package de.torralor.app.mybrunner.enums;

public enum LoginTypes {
    CLASSIC,
    VNC,
    TOKEN
}

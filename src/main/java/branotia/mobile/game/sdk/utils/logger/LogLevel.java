/*
 * Declares two log levels, FULL and NONE, with nothing in between.
 */
package branotia.mobile.game.sdk.utils.logger;

public enum LogLevel {
    FULL,
    NONE
}

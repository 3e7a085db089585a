/*
 * Holds the title and message text of one resource update.
 */
package eu.m724.tweaks.updater.cache;

public record UpdateDescription(String title, String message) {
}

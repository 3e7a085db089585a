/*
 * Pairs a SpigotResource with its running and latest ResourceVersion.
 */
package eu.m724.tweaks.updater.cache;

public record VersionedResource(SpigotResource resource, ResourceVersion running, ResourceVersion latest) {
}

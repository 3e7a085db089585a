package eu.m724.tweaks.updater.cache;

/**
 * One update of a SpigotMC resource. Two are the same version when resource id and update id match,
 * as the running version and the cached one carry no description and the cache no label.
 */
public record ResourceVersion(int resourceId, int page, int updateId, String label, UpdateDescription description) {
    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceVersion other && resourceId == other.resourceId && updateId == other.updateId;
    }

    @Override
    public int hashCode() {
        return 31 * resourceId + updateId;
    }
}

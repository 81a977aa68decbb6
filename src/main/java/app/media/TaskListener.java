package app.media;

/**
 * Told when a {@link FileTask} starts or ends; FileTask holds one for each.
 */
public interface TaskListener {
}

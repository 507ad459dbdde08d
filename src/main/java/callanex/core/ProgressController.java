package callanex.core;

/**
 * Shown by a reader or writer while it runs: the progress in percent, and the user's stop request.
 */
public interface ProgressController {

    void updateProgress(int progress);

    boolean isStopped();
}

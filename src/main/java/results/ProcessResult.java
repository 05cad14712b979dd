package results;

/**
 * The outcome of {@code app.events.EventSink.process}: whether the processing succeeded.
 */
public final class ProcessResult {
    private final boolean success;

    public ProcessResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

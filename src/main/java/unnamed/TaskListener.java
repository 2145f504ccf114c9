package unnamed;

/**
 * Callbacks a task uses to report completion codes or error messages.
 */
public interface TaskListener {

    public void onError(String message);

    public void onComplete(int code);
}

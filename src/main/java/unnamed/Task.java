package unnamed;

import java.io.IOException;

/**
 * A unit of work that TaskQueue runs on its own thread.
 */
public interface Task {

    /**
     * Only IOException may escape as a checked exception; others must be handled here.
     */
    public void execute() throws IOException;
}

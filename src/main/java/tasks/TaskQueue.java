package tasks;

import java.util.function.Supplier;

/**
 * Runs tasks one at a time and returns each task's result.
 */
public interface TaskQueue {
    <T> T submit(Supplier<T> task);
}

/*
 * Declares an asynchronous token source whose string result arrives later through a Task.
 */
package app.auth;

import com.google.android.gms.tasks.Task;

public interface TokenProvider {

    Task<String> getToken();
}

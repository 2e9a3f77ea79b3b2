/*
 * Declares recording a timed attempt with its reason and a name, flushing, and access to a
 * RequestSender.
 */
package persistence;

import metrics.AttemptRecord;
import metrics.RequestSender;

public interface EventSender {
    void recordAttempt(long elapsedTime, AttemptRecord.Reason reason, String mgr);

    void flush();

    RequestSender getRequestSender();
}

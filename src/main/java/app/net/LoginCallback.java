/*
 * Receives a task's outcome: an error code with a message resource, or the parsed response.
 */
package app.net;

import app.ui.base.ProgressTask;
import app.xml.NameValueList;

public interface LoginCallback<T> {
    void onError(int errorCode, int messageId);

    void onSuccess(NameValueList response);

    void attachTask(ProgressTask<T> task);
}

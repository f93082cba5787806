/*
 * Immutable outcome of a login task, made through the error or success factory: either a parsed
 * response or an error code with a message array id.
 */
package app.net;

import app.xml.NameValueList;

public class LoginResult {
    private NameValueList response;
    private int errorCode;
    private int messageId;

    private LoginResult(NameValueList response, int errorCode, int messageId) {
        this.response = response;
        this.errorCode = errorCode;
        this.messageId = messageId;
    }

    public static LoginResult error(int errorCode, int messageId) {
        return new LoginResult(null, errorCode, messageId);
    }

    public static LoginResult success(NameValueList response) {
        return new LoginResult(response, 0, 0);
    }

    public NameValueList getResponse() {
        return response;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Failure is judged by the code alone, so error(0, id) would read as success with a null
     * response.
     */
    public boolean hasError() {
        return errorCode != 0;
    }
}

/*
 * An IOException that carries an HTTP status code for deciding whether a sync retries.
 */
package app.sync;

import java.io.IOException;

public final class HttpException extends IOException {
    public final int statusCode;

    public HttpException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}

// Stand-in for Play services' geofencing client: builds a call from its payload.
package app.request;

import app.check.ArgumentCheck;
import app.payload.RequestPayload;

public final class RequestBuilder {
    public boolean resolveFeatures;
    public RequestPayload payload;
    public int operationCode;

    public RequestPayload build() {
        ArgumentCheck.check("execute parameter required", payload != null);
        return payload;
    }
}

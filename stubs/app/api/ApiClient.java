// Stand-in for Play services' geofencing client: a client that runs a call and answers with a task.
package app.api;

import app.geofence.tasks.TaskResult;
import app.payload.RequestPayload;

public interface ApiClient {
    TaskResult request(int method, RequestPayload call);
}

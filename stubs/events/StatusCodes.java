// Stand-in for Play services' geofencing client: names of the common status codes.
package events;

public final class StatusCodes {
    public static String toErrorString(int code) {
        switch (code) {
            case 7: return "NETWORK_ERROR";
            case 8: return "INTERNAL_ERROR";
            case 13: return "ERROR";
            case 15: return "TIMEOUT";
            case 16: return "CANCELED";
            case 17: return "API_NOT_CONNECTED";
            default: return "unknown status code: " + code;
        }
    }
}

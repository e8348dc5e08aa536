// Stand-in for a kotlinx.coroutines class: shell with the members TaskRunnable calls (kinds 4-15); nothing in the app builds it.
package coroutines;

public final class GeofenceRegistration {
}

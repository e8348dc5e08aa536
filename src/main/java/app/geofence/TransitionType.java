/*
 * Direction of a Transition: entering a place or leaving it.
 */
package app.geofence;

public enum TransitionType { ENTER, EXIT }

/*
 * Phases of a place's detection machine; MachineSnapshot can default to UNKNOWN.
 */
package app.geofence;

public enum StateKind { UNKNOWN, OUTSIDE, ENTERING, INSIDE, EXITING }

/*
 * Records one detected ENTER or EXIT at a time, with the fix and distance behind it when known and
 * a source label, compared on all five fields.
 */
package app.geofence;

import app.lang.Strings;

public final class Transition {
    public final TransitionType type;
    /**
     * Time of the transition, kept apart from the fix, which may be null.
     */
    public final long time;
    public final Fix fix;
    public final Double distance;
    public final String source;

    public Transition(TransitionType type, long time, Fix fix, Double distance, String source) {
        this.type = type;
        this.time = time;
        this.fix = fix;
        this.distance = distance;
        this.source = source;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Transition) {
                Transition transition = (Transition) other;
                // fix and distance go through Strings.equal and hash as 0 when null, but source is
                // dereferenced directly in both equals and hashCode, so it is expected to be
                // non-null.
                if (type == transition.type && time == transition.time && Strings.equal(fix, transition.fix)
                        && Strings.equal(distance, transition.distance) && source.equals(transition.source)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = type.hashCode() * 31;
        result = (Long.hashCode(time) + result) * 31;
        result = (result + (fix == null ? 0 : fix.hashCode())) * 31;
        result = (result + (distance != null ? distance.hashCode() : 0)) * 31;
        return source.hashCode() + result;
    }

    @Override
    public String toString() {
        return "Transition(type=" + type + ", time=" + time + ", fix=" + fix + ", distance=" + distance
                + ", source=" + source + ")";
    }
}

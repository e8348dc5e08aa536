/*
 * Immutable snapshot of one place's detection state machine: its StateKind, a candidate Fix with
 * its distance, a confirmation count and time, and the last time inside. Each update makes a new
 * instance through copy, whose mask chooses which fields carry over. DistanceTracker.advance, for
 * instance, changes only the count and the confirmation time. equals and hashCode cover all six
 * fields.
 */
package app.geofence;

import app.lang.Strings;

public final class MachineSnapshot {
    public final StateKind state;
    public final Fix candidate;
    public final Double candidateDistance;
    /**
     * Confirmations counted so far; DistanceTracker adds one for each fix that comes 5000 or more
     * after lastConfirmAt.
     */
    public final int confirmCount;
    public final long lastConfirmAt;
    public final long lastInsideAt;

    /** Bit 0x01 of defaults picks UNKNOWN for state, bit 0x20 picks 0 for lastInsideAt; the rest start empty. */
    public MachineSnapshot(StateKind state, long lastInsideAt, int defaults) {
        // Example: defaults 0x21 yields UNKNOWN and lastInsideAt 0 whatever was passed, while
        // defaults 0 keeps both arguments. Candidate, distance, count and confirm time always
        // start as null or zero.
        this((defaults & 1) != 0 ? StateKind.UNKNOWN : state, null, null, 0, 0L,
                (defaults & 0x20) != 0 ? 0L : lastInsideAt);
    }

    /**
     * Copies source; each set bit of mask (0x01 state, 0x02 candidate, 0x04 candidateDistance,
     * 0x08 confirmCount, 0x10 lastConfirmAt, 0x20 lastInsideAt) keeps the source's value instead of the given one.
     */
    public static MachineSnapshot copy(MachineSnapshot source, StateKind state, Fix candidate, Double candidateDistance,
            int confirmCount, long lastConfirmAt, long lastInsideAt, int mask) {
        // Mask 39 is 0x27, bits 0x01, 0x02, 0x04 and 0x20: state, candidate, distance and
        // lastInsideAt come from source, while confirmCount and lastConfirmAt take the given
        // values, as DistanceTracker.advance needs.
        StateKind newState = (mask & 1) != 0 ? source.state : state;
        Fix newCandidate = (mask & 2) != 0 ? source.candidate : candidate;
        Double newDistance = (mask & 4) != 0 ? source.candidateDistance : candidateDistance;
        int newCount = (mask & 8) != 0 ? source.confirmCount : confirmCount;
        long newConfirmAt = (mask & 0x10) != 0 ? source.lastConfirmAt : lastConfirmAt;
        long newInsideAt = (mask & 0x20) != 0 ? source.lastInsideAt : lastInsideAt;
        return new MachineSnapshot(newState, newCandidate, newDistance, newCount, newConfirmAt, newInsideAt);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MachineSnapshot)) {
            return false;
        }
        MachineSnapshot snapshot = (MachineSnapshot) other;
        if (state != snapshot.state) {
            return false;
        }
        if (!Strings.equal(candidate, snapshot.candidate)) {
            return false;
        }
        if (!Strings.equal(candidateDistance, snapshot.candidateDistance)) {
            return false;
        }
        if (confirmCount != snapshot.confirmCount) {
            return false;
        }
        if (lastConfirmAt != snapshot.lastConfirmAt) {
            return false;
        }
        return lastInsideAt == snapshot.lastInsideAt;
    }

    @Override
    public int hashCode() {
        int result = state.hashCode() * 31;
        // candidate and candidateDistance are the nullable fields; a null in either hashes as 0.
        result = (result + (candidate == null ? 0 : candidate.hashCode())) * 31;
        result = (result + (candidateDistance != null ? candidateDistance.hashCode() : 0)) * 31;
        result = (Integer.hashCode(confirmCount) + result) * 31;
        result = (Long.hashCode(lastConfirmAt) + result) * 31;
        return Long.hashCode(lastInsideAt) + result;
    }

    @Override
    public String toString() {
        return "MachineSnapshot(state=" + state + ", candidate=" + candidate + ", candidateDistance=" + candidateDistance
                + ", confirmCount=" + confirmCount + ", lastConfirmAt=" + lastConfirmAt + ", lastInsideAt=" + lastInsideAt + ")";
    }

    /**
     * Sets every field as given; the other constructor and copy both end here.
     */
    public MachineSnapshot(StateKind state, Fix candidate, Double candidateDistance, int confirmCount,
            long lastConfirmAt, long lastInsideAt) {
        this.state = state;
        this.candidate = candidate;
        this.candidateDistance = candidateDistance;
        this.confirmCount = confirmCount;
        this.lastConfirmAt = lastConfirmAt;
        this.lastInsideAt = lastInsideAt;
    }
}

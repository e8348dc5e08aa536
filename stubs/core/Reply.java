// Stand-in for the Kotlin standard library: the one "no value" (Unit).
package core;

public final class Reply {
    public static final Reply EMPTY = new Reply();

    private Reply() {
    }

    @Override
    public String toString() {
        return "ok";
    }
}

// Stand-in for the Kotlin standard library: FlowCollector.
package scope;

public interface ArgScope {
    /** Takes value; the continuation (typed Object, so Kotlin sees no suspend function) resumes a suspension. */
    Object perform(Object value, Object continuation);
}

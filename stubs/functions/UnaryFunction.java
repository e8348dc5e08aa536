// Stand-in for the Kotlin standard library: Function1.
package functions;

public interface UnaryFunction {
    Object apply(Object value);
}

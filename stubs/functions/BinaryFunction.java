// Stand-in for the Kotlin standard library: Function2.
package functions;

public interface BinaryFunction {
    Object apply(Object first, Object second);
}

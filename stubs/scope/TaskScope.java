// Stand-in for the Kotlin standard library: CoroutineScope.
package scope;

public interface TaskScope {
}

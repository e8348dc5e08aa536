// Stand-in for the Kotlin standard library: NoWhenBranchMatchedException.
package errors;

public final class UnmatchedBranchException extends RuntimeException {
}

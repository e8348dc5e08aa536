/*
 * Runs a suspendable call as a hand-built state machine: invoke copies scope and array into a
 * fresh instance, state 0 hands one Arg to perform, and state 1 finishes after a suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function3
import scope.ArgScope

class ArrayInvokeCoroutine(
    arity: Int,
    completion: Continuation<Any?>?
) : SuspendLambda(arity, completion), Function3<ArgScope, Array<Arg>, Continuation<Any?>?, Any?> {

    var label: Int = 0

    lateinit var scope: ArgScope

    lateinit var values: Array<Arg>

    override fun invoke(
        collector: ArgScope,
        array: Array<Arg>,
        continuation: Continuation<Any?>?,
    ): Any? {

        // Each call gets its own instance, so label, scope and values are never shared between
        // invocations.
        val coroutine = ArrayInvokeCoroutine(3, continuation).apply {
            scope = collector
            values = array
        }

        return coroutine.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {

        0 -> {
            // A failed result is rethrown here.
            result.getOrThrow()
            val fallback = ArgDefaults.DEFAULT
            // Pass on the first value that differs from the default, else the default itself
            val chosen = values.firstOrNull { it != fallback } ?: fallback
            // The label is set before calling perform, so that resuming after a suspension enters
            // state 1.
            label = 1
            if (scope.perform(chosen, this) === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED
            else Unit
        }

        1 -> {
            // Rethrows any failure from the resumed perform; otherwise the call completes with
            // Unit.
            result.getOrThrow()
            Unit
        }

        else -> {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}

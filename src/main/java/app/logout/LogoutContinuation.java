/*
 * Coroutine body for logout. It calls logout() on BaseApplication's session and returns Unit, both
 * when invoked directly as a Function1 and when resumed through invokeSuspend. LogoutClickListener
 * builds it with a null continuation and runs it through BackgroundWork on the IO dispatcher.
 */
package app.logout;

import com.belromex.haloappstore.app.BaseApplication;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class LogoutContinuation extends SuspendLambda implements Function1<Object, Object> {

    @Override
    public final Object invoke(Object o) {
        Continuation continuation = (Continuation) o;
        if (continuation != null) {
            continuation.getContext();
        }
        Unit unit = Unit.INSTANCE;
        // Unit is never a failure result, so this check does not throw here.
        ResultKt.throwOnFailure(unit);
        BaseApplication.getSession().logout();
        return unit;
    }

    public LogoutContinuation(Continuation<? super LogoutContinuation> continuation) {
        // Arity 1 matches the single argument Function1 takes.
        super(1, (Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine resumes with a failure result, this rethrows, and logout() is not
        // called.
        ResultKt.throwOnFailure(result);
        BaseApplication.getSession().logout();
        return Unit.INSTANCE;
    }
}

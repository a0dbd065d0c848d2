package app.client.core.util;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The body of a coroutine launched from Java: runs one suspending piece of work, given as a
 * function of its continuation, once.
 */
public final class BackgroundWork extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final Function1<Continuation<? super Unit>, Object> work;
    private int label;

    @SuppressWarnings("unchecked")
    public BackgroundWork(Function1<? super Continuation<? super Unit>, ?> work, Continuation<? super BackgroundWork> completion) {
        super(2, (Continuation<Object>) (Continuation<?>) completion);
        this.work = (Function1<Continuation<? super Unit>, Object>) work;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation<?>) new BackgroundWork(work, (Continuation<? super BackgroundWork>) completion);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return ((BackgroundWork) (Object) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (label == 1) {
            return Unit.INSTANCE;
        }
        label = 1;
        Object value = work.invoke(this);
        return value == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? value : Unit.INSTANCE;
    }
}

/*
 * Kotlin suspend lambda that returns the current session's application list, 50 entries starting
 * at 0, through either entry point. create builds a fresh copy bound to the same repository for
 * each launch. invoke and invokeSuspend both fetch directly without suspending, so the fetch runs
 * on whatever thread the coroutine is dispatched to.
 */
package app.repository;

import com.jalvalia.android.api.IApplication;
import kotlin.ResultKt;
import com.belromex.haloappstore.app.BaseApplication;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class GetNativeApplicationsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AppsRepository repository;

    public GetNativeApplicationsCoroutine(AppsRepository appsRepository, Continuation<? super GetNativeApplicationsCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.repository = appsRepository;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new GetNativeApplicationsCoroutine(this.repository, (Continuation) continuation);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        Continuation continuation = (Continuation) completion;
        AppsRepository appsRepository = this.repository;
        if (continuation != null) {
            continuation.getContext();
        }
        ResultKt.throwOnFailure(Unit.INSTANCE);
        // Throws NullPointerException when the repository is null, before the session is reached;
        // the repository is not otherwise used.
        Objects.requireNonNull(appsRepository);
        List<IApplication> appList = BaseApplication.getSession().getAppList(0, 50, (String) null, (String) null, true, true);
        return appList;
    }

    // Fetches the first 50 applications of the current session.
    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure result, so no fetch happens in that
        // case.
        ResultKt.throwOnFailure(obj);
        Objects.requireNonNull(this.repository);
        List<IApplication> appList = BaseApplication.getSession().getAppList(0, 50, (String) null, (String) null, true, true);
        return appList;
    }
}

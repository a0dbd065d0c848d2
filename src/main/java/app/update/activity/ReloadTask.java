package app.update.activity;

import com.belromex.haloappstore.ui.splash.SplashActivity;
import com.jalvalia.android.api.IUser;
import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.impl.Session;
import com.jalvalia.android.utils.EError;

import app.client.core.model.UserSession;
import app.storage.AesCipher;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Logs in again with the stored credentials after the server refused the session (error 12 or
 * 28): the new session goes to the view model's results, a failure to its errors.
 */
public final class ReloadTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final UpdateActivityViewModel viewModel;

    @SuppressWarnings("unchecked")
    public ReloadTask(UpdateActivityViewModel viewModel, Continuation<? super ReloadTask> completion) {
        super(2, (Continuation<Object>) (Continuation<?>) completion);
        this.viewModel = viewModel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation<?>) new ReloadTask(viewModel, (Continuation<? super ReloadTask>) completion);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return ((ReloadTask) (Object) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String key = SplashActivity.encryptionKey;
        String user = viewModel.preferences.getString("key_last_logged_user");
        String password = viewModel.preferences.getString("key_logged_user_pw");
        // tryLogin logs in on its own thread and waits for it
        IUser session = user == null || password == null ? null
                : Session.tryLogin(AesCipher.decrypt(key, user), AesCipher.decrypt(key, password), null, null);
        if (session == null) {
            viewModel.errors.setValue(new JalvaliaException(EError.AUTHENTICATION_FAILURE));
        } else {
            viewModel.results.setValue(new UserSession(session));
        }
        return Unit.INSTANCE;
    }
}

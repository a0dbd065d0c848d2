/*
 * Adapts a View callback to an untyped Kotlin Function1: each invocation casts its argument to
 * View, forwards it and returns Unit.
 */
package app.apps;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClickHandler extends Lambda implements Function1 {
    public final Function1<View, Unit> onClick;

    public ClickHandler(Function1<? super View, Unit> onClick) {
        super(1);
        this.onClick = (Function1<View, Unit>) onClick;
    }

    @Override
    public Object invoke(Object obj) {
        // A non-View argument fails here with ClassCastException.
        View view = (View) obj;
        this.onClick.invoke(view);
        return Unit.INSTANCE;
    }
}

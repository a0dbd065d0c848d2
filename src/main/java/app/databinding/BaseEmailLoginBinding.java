/*
 * Abstract binding base for an email login layout that keeps the email field, login button,
 * password field and form container as public final fields. EmailLoginBinding fills them from the
 * views that ViewDataBinding.mapBindings found. Only these four of its view arguments are kept.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BaseEmailLoginBinding
    extends ViewDataBinding {
    public final AppCompatAutoCompleteTextView emailInput;
    public final AppCompatButton loginButton;
    /**
     * In EmailLoginBinding this is the ConstraintLayout in slot 0 of the mapped array, which is
     * the layout root.
     */
    public final ConstraintLayout formLayout;
    public final AppCompatEditText passwordInput;

    public BaseEmailLoginBinding(Object obj, View view, int i, AppCompatAutoCompleteTextView appCompatAutoCompleteTextView, AppCompatButton appCompatButton, ImageView imageView, ImageView imageView2, LinearLayout linearLayout, AppCompatEditText appCompatEditText, ProgressBar progressBar, ConstraintLayout constraintLayout, TextView textView) {
        super(obj, view, i);
        this.emailInput = appCompatAutoCompleteTextView;
        this.loginButton = appCompatButton;
        this.passwordInput = appCompatEditText;
        this.formLayout = constraintLayout;
    }
}

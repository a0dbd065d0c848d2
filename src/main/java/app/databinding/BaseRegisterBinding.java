/*
 * Abstract binding base for a registration layout that keeps the email and password fields, the
 * register button and a status text view. It also has a mutable LoginViewModel slot that
 * subclasses read while binding.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.auth.LoginViewModel;

public abstract class BaseRegisterBinding extends ViewDataBinding {
    public final EditText emailInput;
    public final AppCompatButton registerButton;
    public final EditText passwordInput;
    public final TextView statusText;
    /**
     * The field is not final and may be null until set. RegisterBinding.setModel writes it, and
     * both its text watchers and executeBindings read it.
     */
    public LoginViewModel viewModel;

    public BaseRegisterBinding(Object obj, View view, int i, EditText editText, AppCompatButton appCompatButton, Guideline guideline, Guideline guideline2, ImageView imageView, ImageView imageView2, ImageView imageView3, EditText editText2, TextView textView, TextView textView2, TextView textView3) {
        super(obj, view, i);
        this.emailInput = editText;
        this.registerButton = appCompatButton;
        this.passwordInput = editText2;
        this.statusText = textView3;
    }

    public abstract void setModel(LoginViewModel loginViewModel);
}

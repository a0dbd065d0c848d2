/*
 * Abstract binding base for a login layout that keeps the email field, login button and password
 * field. LoginBinding supplies them from mapped slots 1, 3 and 2. LoginBinding keeps the root
 * RelativeLayout itself, since this class has no field for it.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

public abstract class BaseLoginBinding extends ViewDataBinding {
    /**
     * This field is typed as an auto-complete text field, unlike the plain EditText that
     * BaseRegisterBinding uses for the same role.
     */
    public final AppCompatAutoCompleteTextView emailInput;
    public final AppCompatButton loginButton;
    public final AppCompatEditText passwordInput;

    public BaseLoginBinding(Object obj, View view, int i, AppCompatAutoCompleteTextView appCompatAutoCompleteTextView, LinearLayout linearLayout, AppCompatButton appCompatButton, ScrollView scrollView, ImageView imageView, AppCompatEditText appCompatEditText, Button button, ProgressBar progressBar, TextView textView) {
        super(obj, view, i);
        this.emailInput = appCompatAutoCompleteTextView;
        this.loginButton = appCompatButton;
        this.passwordInput = appCompatEditText;
    }
}

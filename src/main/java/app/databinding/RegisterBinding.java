/*
 * Concrete data binding that ties a LoginViewModel to the registration layout's email and password
 * fields and its register button. setModel stores the model, sets bit 1 and requests a rebind.
 * executeBindings then copies the model's username and password into the fields and installs a
 * click handler that forwards clicks to the model. While a model is set, two inverse listeners
 * carry edits back into its username and password. dirtyFlags is read and written only inside
 * synchronized blocks on this binding.
 */
package app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.belromex.haloappstore.R;

import app.auth.LoginViewModel;

public class RegisterBinding
    extends BaseRegisterBinding {
    /**
     * Slots 4–11 go to views referenced only by id. Slots 0–3 (root, email, password and register
     * button) are found by mapBindings from their binding tags.
     */
    public static final SparseIntArray VIEW_ID_MAP;

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.imageView2, 4);
        VIEW_ID_MAP.put(R.id.imageView3, 5);
        VIEW_ID_MAP.put(R.id.imageView4, 6);
        VIEW_ID_MAP.put(R.id.guideline3, 7);
        VIEW_ID_MAP.put(R.id.guideline4, 8);
        VIEW_ID_MAP.put(R.id.textView4, 9);
        VIEW_ID_MAP.put(R.id.textView5, 10);
        VIEW_ID_MAP.put(R.id.tv_version, 11);
    }

    /**
     * The handler is created on the first pass that has a model and reused after that; each such
     * pass points it at the current model.
     */
    public RegisterClickHandler clickHandler;
    public InverseBindingListener emailWatcher;
    /**
     * Bit 1 means the model changed and bit 2 means the watchers must be attached. invalidateAll
     * sets both by assigning 3.
     */
    public long dirtyFlags;
    public InverseBindingListener passwordWatcher;
    public final ConstraintLayout rootLayout;

    public RegisterBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 12, null, VIEW_ID_MAP));
    }

    // Takes the views mapped once, before the super constructor runs
    private RegisterBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (EditText) bindings[1], (AppCompatButton) bindings[3], (Guideline) bindings[7], (Guideline) bindings[8], (ImageView) bindings[4], (ImageView) bindings[5], (ImageView) bindings[6], (EditText) bindings[2], (TextView) bindings[9], (TextView) bindings[10], (TextView) bindings[11]);

        this.emailWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String text = TextViewBindingAdapter.getTextString(RegisterBinding.this.emailInput);
                LoginViewModel viewModel = RegisterBinding.this.viewModel;
                // With no model set, the edit is dropped. Otherwise the raw text goes into
                // username with no rebind request.
                if (viewModel != null) {
                    viewModel.username = text;
                }
            }
        };
        this.passwordWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String text = TextViewBindingAdapter.getTextString(RegisterBinding.this.passwordInput);
                LoginViewModel viewModel = RegisterBinding.this.viewModel;
                // The password edit follows the same rule as the email one: it is dropped with no
                // model, and otherwise written directly into password.
                if (viewModel != null) {
                    viewModel.password = text;
                }
            }
        };
        this.dirtyFlags = -1L;
        this.emailInput.setTag(null);
        this.registerButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.passwordInput.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Bit 2 asks executeBindings() to attach the watchers. It is set only after both watchers exist.
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LoginViewModel localModel = this.viewModel;
        String viewModelUsername = null;
        String viewModelPassword = null;
        RegisterClickHandler registerClickHandler = null;
        // When no model is set, the locals stay null, so the next block empties both fields and
        // removes the click listener. Example: setModel(null) gives flags 1; 1 & 3 = 1, but
        // localModel is null, so the fields are cleared and the button gets no handler.
        if (((flags & 3) != 0) && ((localModel) != null)) {
            viewModelUsername = localModel.username;
            viewModelPassword = localModel.password;
            registerClickHandler = this.clickHandler;
            // The handler is built once and kept in clickHandler, so later passes reuse the same
            // listener object.
            if (registerClickHandler == null) {
                registerClickHandler = new RegisterBinding.RegisterClickHandler();
                this.clickHandler = registerClickHandler;
            }
            // Repointing the handler on every pass means a model given to a later setModel
            // replaces the one that clicks are forwarded to.
            registerClickHandler.viewModel = localModel;
        }
        if ((flags & 3) != 0) {
            TextViewBindingAdapter.setText(this.emailInput, viewModelUsername);
            // When no model is set this argument is null, which removes the button's click
            // listener.
            this.registerButton.setOnClickListener(registerClickHandler);
            TextViewBindingAdapter.setText(this.passwordInput, viewModelPassword);
        }
        // Only the constructor and invalidateAll set bit 2, so setModel alone never reattaches the
        // watchers.
        if ((flags & 2) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, null, this.emailWatcher);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, this.passwordWatcher);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setModel(LoginViewModel loginViewModel) {
        this.viewModel = loginViewModel;
        synchronized (this) {
            // OR-ing keeps bit 2 if the first pass has not run yet. For example, 2 | 1 = 3, so
            // that pass both copies the model and attaches the watchers.
            this.dirtyFlags |= 1;
        }
        synchronized (this) {
        }
        requestRebind();
    }

    /**
     * executeBindings() attaches this handler only after setting viewModel to a non-null model, so through this
     * binding onClick never runs with a null model.
     */
    public static class RegisterClickHandler
        implements AppCompatButton.OnClickListener {
        public LoginViewModel viewModel;

        @Override
        public void onClick(View view) {
            viewModel.onLoginButtonClick(view);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 3 selects both the model copy and the watcher attachment in the next pass.
            this.dirtyFlags = 3L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

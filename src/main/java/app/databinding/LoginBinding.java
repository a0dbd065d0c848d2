/*
 * Concrete data binding for the login layout, with no variables: setVariable and onFieldChange
 * always return false. The public constructor maps ten views and passes them to BaseLoginBinding,
 * keeping the root RelativeLayout itself. It then tags the root view with this binding and
 * requests a rebind. Each executeBindings pass empties the email and password text and removes the
 * login button's click listener. When bit 2 is set, the pass also attaches two inverse listeners.
 * hasPendingBindings and invalidateAll share dirtyFlags under this object's lock.
 */
package app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import com.belromex.haloappstore.R;

import java.util.Objects;

public class LoginBinding extends BaseLoginBinding {
    /**
     * Slots 4–9 go to views referenced only by id. Slots 0–3 (root, email, password and login
     * button) are found by mapBindings from their binding tags.
     */
    public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    /**
     * Bit 1 covers the text and click reset, and bit 2 adds attaching the watchers. Any nonzero
     * value means a pass is pending.
     */
    public long dirtyFlags;
    public InverseBindingListener emailClearListener;
    public InverseBindingListener passwordClearListener;
    /**
     * This is slot 0 of the mapped array, the layout root, which BaseLoginBinding has no field
     * for.
     */
    public final RelativeLayout rootLayout;

    static {
        VIEW_ID_MAP.put(R.id.registration_progress, 4);
        VIEW_ID_MAP.put(R.id.menu_pilot_logo, 5);
        VIEW_ID_MAP.put(R.id.login_form, 6);
        VIEW_ID_MAP.put(R.id.email_login_form, 7);
        VIEW_ID_MAP.put(R.id.registration_button, 8);
        VIEW_ID_MAP.put(R.id.txt_app_version, 9);
    }

    public LoginBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, null, VIEW_ID_MAP));
    }

    // Takes the views mapped once, before the super constructor runs
    private LoginBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (AppCompatAutoCompleteTextView) bindings[1], (LinearLayout) bindings[7], (AppCompatButton) bindings[3], (ScrollView) bindings[6], (ImageView) bindings[5], (AppCompatEditText) bindings[2], (Button) bindings[8], (ProgressBar) bindings[4], (TextView) bindings[9]);
        // On each edit it reads the email text through the adapter and checks that this binding is
        // non-null; no value is written back.
        this.emailClearListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                TextViewBindingAdapter.getTextString(LoginBinding.this.emailInput);
                Objects.requireNonNull(LoginBinding.this);
            }
        };
        this.passwordClearListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                TextViewBindingAdapter.getTextString(LoginBinding.this.passwordInput);
                Objects.requireNonNull(LoginBinding.this);
            }
        };
        this.dirtyFlags = -1L;
        this.emailInput.setTag(null);
        this.loginButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.passwordInput.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Bit 2 asks executeBindings() to attach the listeners. It is set only after both listeners exist, so no
        // pass can hand over null listeners.
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long flags;
        // The flags are copied and cleared under the lock, so a concurrent invalidateAll either
        // lands in this pass or leaves a nonzero value for the next one.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Example: a fresh binding has flags 2, and 2 & 3 = 2, so this block and the next both
        // run.
        if ((flags & 3) != 0) {
            TextViewBindingAdapter.setText(this.emailInput, null);
            // Passing null removes whatever click listener the button currently has.
            this.loginButton.setOnClickListener(null);
            TextViewBindingAdapter.setText(this.passwordInput, null);
        }
        if ((flags & 2) != 0) {
            // With null before, on and after callbacks, each field's watcher only notifies its
            // inverse listener.
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, null, this.emailClearListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, this.passwordClearListener);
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
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 2 selects both blocks of executeBindings, because 2 & 3 is nonzero.
            this.dirtyFlags = 2L;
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

/*
 * Concrete data binding for the email login layout, with no bound variables: setVariable and
 * onFieldChange always return false. The public constructor maps the layout's views into a 9-slot
 * array and hands them to the base fields. It then tags the root with this binding and schedules a
 * rebind. Driven by bits in dirtyFlags, executeBindings empties the email and password text,
 * removes the button's click listener and attaches two inverse listeners. hasPendingBindings and
 * invalidateAll share dirtyFlags, and every access happens under this object's lock.
 */
package app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import android.util.SparseIntArray;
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

import com.belromex.haloappstore.R;

import java.util.Objects;

public class EmailLoginBinding
    extends BaseEmailLoginBinding {
    /**
     * Slots 4–8 go to views looked up by plain id. Slots 0–3 hold the root, email, password and
     * button; mapBindings finds these from their binding tags, which the constructor then clears
     * with setTag(null).
     */
    public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    /**
     * Bit 1 asks for the text and click reset, and bit 2 adds attaching the watchers. A value of 0
     * means no pass is pending.
     */
    public long dirtyFlags;
    /**
     * On each change it reads the current email text and checks that this binding is non-null;
     * nothing is written back.
     */
    public InverseBindingListener emailClearListener;
    public InverseBindingListener passwordClearListener;

    static {
        VIEW_ID_MAP.put(R.id.registration_progress, 4);
        VIEW_ID_MAP.put(R.id.imageView5, 5);
        VIEW_ID_MAP.put(R.id.imageView6, 6);
        VIEW_ID_MAP.put(R.id.linearLayout2, 7);
        VIEW_ID_MAP.put(R.id.txt_app_version, 8);
    }

    public EmailLoginBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 9, null, VIEW_ID_MAP));
    }

    // Takes the views mapped once, before the super constructor runs
    private EmailLoginBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0,
                (AppCompatAutoCompleteTextView) bindings[1],
                (AppCompatButton) bindings[3],
                (ImageView) bindings[5],
                (ImageView) bindings[6],
                (LinearLayout) bindings[7],
                (AppCompatEditText) bindings[2],
                (ProgressBar) bindings[4],
                (ConstraintLayout) bindings[0],
                (TextView) bindings[8]);
        this.emailClearListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                TextViewBindingAdapter.getTextString(EmailLoginBinding.this.emailInput);
                Objects.requireNonNull(EmailLoginBinding.this);
            }
        };
        this.passwordClearListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                TextViewBindingAdapter.getTextString(EmailLoginBinding.this.passwordInput);
                Objects.requireNonNull(EmailLoginBinding.this);
            }
        };
        // -1 sets every bit while the views are being tagged; the locked block below then narrows
        // the value to 2.
        this.dirtyFlags = -1;
        this.emailInput.setTag(null);
        this.loginButton.setTag(null);
        this.passwordInput.setTag(null);
        this.formLayout.setTag(null);
        // Tagging the root with R.id.dataBinding lets later lookups on this view find this
        // binding.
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
        // The flags are copied and reset under one lock. A bit that invalidateAll sets
        // concurrently therefore lands either in this pass or after the reset, where it triggers
        // another pass.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Example: after construction flags is 2, and 2 & 3 = 2, so this block runs as well as the
        // next one. Bit 1 on its own would run only this block.
        if ((flags & 3) != 0) {
            TextViewBindingAdapter.setText(this.emailInput, null);
            this.loginButton.setOnClickListener(null);
            TextViewBindingAdapter.setText(this.passwordInput, null);
        }
        // setTextWatcher gets null before, on and after callbacks, so the only watcher behaviour
        // added to each field is notifying its inverse listener.
        if ((flags & 2) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, null, this.emailClearListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, this.passwordClearListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true whenever any bit is set, for example between construction and the first
            // executeBindings.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value is assigned rather than OR-ed in. Because 2 & 3 is nonzero, this one bit
            // selects both blocks of executeBindings.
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

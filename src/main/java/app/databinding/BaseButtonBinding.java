/*
 * Abstract data binding base whose constructor passes only the binding component, root view and
 * local field count to ViewDataBinding, and whose LAYOUT_VERSION constant is fixed at 0.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class BaseButtonBinding extends ViewDataBinding {

	public static final int LAYOUT_VERSION;

	static {
		LAYOUT_VERSION = 0;
	}


	public BaseButtonBinding(Object obj, View view, int i, MaterialButton materialButton, MaterialButton materialButton2, AppCompatTextView appCompatTextView) {
		super(obj, view, i);
	}


}

package app.update;

import androidx.lifecycle.Observer;

import app.client.core.util.ProgressNotification;

public final class ProgressObserver implements Observer {
    public static final ProgressObserver INSTANCE = new ProgressObserver();

    public ProgressObserver() {
    }

    /**
     * The message must be non-null; an empty one is ignored, and any other text besides SUCCESS or
     * FAIL must be numeric for parseInt.
     */
    @Override
    public final void onChanged(Object obj) {
        String message = (String) obj;
        // A number is a progress value; SUCCESS or FAIL ends the progress
        if (!message.equals("")) {
            if (!h.t.f_2.a(message, "SUCCESS", false, 2) && !h.t.f_2.a(message, "FAIL", false, 2)) {
                ProgressNotification.show(Integer.parseInt(message));
            } else {
                ProgressNotification.cancel();
            }
        }
    }
}

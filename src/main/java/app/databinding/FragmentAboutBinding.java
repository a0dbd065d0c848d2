package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/** The views of the about screen, found once by AboutFragment. */
public final class FragmentAboutBinding {
    public final ConstraintLayout rootView;
    public final Guideline guideline2;
    public final ImageView imageView10;
    public final ImageView imageView9;
    public final LinearLayout llayout;
    public final ConstraintLayout aboutLayout;
    public final TextView tvAppVersion;
    public final TextView tvDeviceId;
    public final TextView tvMacAddress;
    public final TextView tvOsVersion;
    public final TextView tvReleasedOn;
    public final TextView tvSerialNumber;
    public final TextView txtAppVersion;
    public final TextView txtDeviceId;
    public final TextView txtMacAddress;
    public final TextView txtOsVersion;
    public final TextView txtReleasedOn;
    public final TextView txtSerialNumber;

    public FragmentAboutBinding(ConstraintLayout rootView, Guideline guideline2, ImageView imageView10,
            ImageView imageView9, LinearLayout llayout, ConstraintLayout aboutLayout, TextView tvAppVersion,
            TextView tvDeviceId, TextView tvMacAddress, TextView tvOsVersion, TextView tvReleasedOn,
            TextView tvSerialNumber, TextView txtAppVersion, TextView txtDeviceId, TextView txtMacAddress,
            TextView txtOsVersion, TextView txtReleasedOn, TextView txtSerialNumber) {
        this.rootView = rootView;
        this.guideline2 = guideline2;
        this.imageView10 = imageView10;
        this.imageView9 = imageView9;
        this.llayout = llayout;
        this.aboutLayout = aboutLayout;
        this.tvAppVersion = tvAppVersion;
        this.tvDeviceId = tvDeviceId;
        this.tvMacAddress = tvMacAddress;
        this.tvOsVersion = tvOsVersion;
        this.tvReleasedOn = tvReleasedOn;
        this.tvSerialNumber = tvSerialNumber;
        this.txtAppVersion = txtAppVersion;
        this.txtDeviceId = txtDeviceId;
        this.txtMacAddress = txtMacAddress;
        this.txtOsVersion = txtOsVersion;
        this.txtReleasedOn = txtReleasedOn;
        this.txtSerialNumber = txtSerialNumber;
    }
}

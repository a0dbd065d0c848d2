/*
 * Shows the details of one app that arrives in the launching intent as a serialized AppInfo: its
 * icon, name, size, description, update date, version and a pager of screenshots with dot tabs.
 * The action button reads "open" by default. It switches to "install" when the package is not on
 * the device, or to "update" when the installed version code differs from the one in AppInfo.
 * Clicks on the button go to DownloadClickListener with the same AppInfo. Download progress from
 * an activity-scoped DownloadController is passed to DownloadObserver.
 */
package com.belromex.haloappstore;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayoutMediator;

import app.ui.BitmapImageTarget;
import app.ui.DownloadClickListener;
import app.ui.DownloadObserver;
import app.ui.FinishClickListener;
import app.ui.PagerDotTabStrategy;
import app.apps.ImagePagerAdapter;
import app.model.profile.AppInfo;
import app.client.ui.util.DownloadController;
import app.util.NetworkUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Objects;

public final class AppDetailsActivity extends AppCompatActivity {

    public static final int defaultValue = 0;
    public DownloadController downloadController;
    /**
     * Starts true and is set false in onCreate when the package is missing or its installed
     * version code differs.
     */
    public boolean upToDate = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        Serializable allValues = getIntent().getSerializableExtra("key_application_details");
        // A missing extra, or one of another type, gives null; the views then get null text, but
        // the requireNonNull in the install check throws NullPointerException.
        AppInfo appDetails = allValues instanceof AppInfo ? (AppInfo) allValues : null;

        if (appDetails != null) {
            String icon = appDetails.icon;
            if (icon != null) {
                String iconURL = getResources().getString(R.string.appurl);
                // Joins the base URL string resource with the icon path from AppInfo to make the
                // address Glide loads.
                iconURL = NetworkUtils.buildUrl(
                        iconURL,
                        icon
                );
                ImageView appIcon = findViewById(R.id.app_icon_id);
                // The launcher icon is shown while loading and also if the load fails; the decoded
                // bitmap is handed to BitmapImageTarget, which owns the appIcon view.
                Glide.with(this)
                        .asBitmap()
                        .load(iconURL)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(new BitmapImageTarget(
                                appIcon
                        ));
            }
        }

        String date = appDetails == null ? null : appDetails.updatedAt;
        // 'Z' is matched as a literal, and the time is read in UTC, as the server gives it.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // No time zone is set here, so the UTC instant is shown as a calendar day in the device
        // zone, which can differ from the UTC day.
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        // Falls back to the raw server value when it cannot be parsed
        String parsedDate = date;
        try {
            // A value with milliseconds and a trailing Z becomes a full month name, a two-digit
            // day and a four-digit year, spelled in the default locale.
            parsedDate = date == null ? null : displayFormat.format(serverFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.last_updated_text)).setText(parsedDate);

        ((TextView) findViewById(R.id.appName)).setText(appDetails == null ? null : appDetails.name);
        String size = appDetails == null ? null : appDetails.size;

        // The size is a byte count kept as a decimal string; non-numeric text makes Long.parseLong
        // throw NumberFormatException.
        String showSize = size == null ? null : Formatter.formatShortFileSize(this, Long.parseLong(size));

        ((TextView) findViewById(R.id.size_value)).setText(showSize);

        ((TextView) findViewById(R.id.description_text)).setText(appDetails == null ? null : appDetails.description);

        ((TextView) findViewById(R.id.update_value)).setText(parsedDate);

        ((TextView) findViewById(R.id.version_value)).setText(appDetails == null ? null : appDetails.version);

        ((TextView) findViewById(R.id.compatibility_value)).setText(getString(R.string.required_four_and_abouve));

        ArrayList<String> imageList = appDetails == null ? null : appDetails.images;
        ViewPager2 viewPager2 = findViewById(R.id.viewPager2);

        // With no image list the pager has no adapter and shows no pages.
        viewPager2.setAdapter(imageList == null ? null : new ImagePagerAdapter(
                this,
                imageList
        ));

        // Gives the tab layout one tab per pager page, styled by PagerDotTabStrategy, and keeps
        // the selected tab and the current page in step.
        new TabLayoutMediator(
                findViewById(R.id.tab_layout), viewPager2, PagerDotTabStrategy.INSTANCE)
                .attach();

        ((AppCompatTextView) findViewById(R.id.update_btn)).setText(getString(R.string.open));

        TextView linkStatusButton = findViewById(R.id.update_btn);

        // The install state sets the button text; the click listener is attached after this either
        // way.
        if (!NetworkUtils.isAppInstalled(Objects.requireNonNull(Objects.requireNonNull(appDetails).packageName), this)) {
            upToDate = false;
            linkStatusButton.setText(getText(R.string.install));
        } else if (!String.valueOf(NetworkUtils.getInstalledVersion(
                this,
                Objects.requireNonNull(appDetails.packageName)
        )).equals(appDetails.versionCode)) {
            upToDate = false;
            linkStatusButton.setText(getString(R.string.update));
        }

        findViewById(R.id.update_btn).setOnClickListener(
                new DownloadClickListener(this, appDetails)
        );

        findViewById(R.id.app_arrow).setOnClickListener(new FinishClickListener(this));

        // The provider is scoped to this activity, so the same DownloadController is returned
        // after a configuration change.
        downloadController = new ViewModelProvider(this).get(DownloadController.class);

        // Progress updates reach DownloadObserver only while this activity's lifecycle is active.
        downloadController.getProgress().observe(this, DownloadObserver.INSTANCE);
    }
}

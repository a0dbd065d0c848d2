package com.jalvalia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvalia.android.api.ISession;
import com.jalvalia.android.api.SdkTestSupport;
import com.jalvalia.android.api.impl.Poll;
import com.jalvalia.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The poll screen shows a poll from the server and returns the chosen choice id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PollDetailActivityTest {

    @Test
    public void submittingNeedsAChoiceAndReturnsTheChosenId() throws Exception {
        ISession session = SdkTestSupport.verifiedSession();
        session.login("jane@example.com", "secret1");
        Poll poll = (Poll) session.getPolls(0, 10, true).get(0);
        Intent intent = new Intent().putExtra("poll_parcelable_object", poll);
        PollDetailActivity screen = Robolectric.buildActivity(PollDetailActivity.class, intent).setup().get();
        assertEquals("Favourite category", ((TextView) screen.findViewById(R.id.poll_detail_title)).getText().toString());

        screen.findViewById(R.id.submit_rating).performClick();
        assertEquals("Please select any option.", ShadowToast.getTextOfLatestToast());

        ListView list = screen.getListView();
        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.submit_rating).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(List.of(12), shadowOf(screen).getResultIntent().getIntegerArrayListExtra("poll_answer"));
        SdkTestSupport.endProcess(session);
    }
}

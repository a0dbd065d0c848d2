/*
 * Opens PollDetailActivity under Robolectric with a Poll in the poll_parcelable_object extra,
 * drives its list and submit button, and reads the result intent. The chosen choice ids come back
 * in the poll_answer extra. throughParcel then writes the whole result intent to a Parcel and
 * reads it back, as a delivery to the caller would, and the poll taken out of it is used to post
 * answers or is checked field by field. Tests that post log in against the StubBackend server
 * first and compare result counts from before and after.
 */
package com.jalvalia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvalia.android.api.IPollChoice;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The poll screen shows a poll and returns the chosen choice ids with the poll, which can answer it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PollDetailActivityTest {

    @Test
    public void submittingNeedsAChoiceAndReturnsTheChosenId() throws Exception {
        ISession session = SdkTestSupport.verifiedSession();
        session.login("jane@example.com", "secret1");
        // The first poll the logged-in user gets from the server; the asserts below expect its
        // second choice to have id 12 and to be counted under weather.
        Poll poll = (Poll) session.getPolls(0, 10, true).get(0);
        Intent intent = new Intent().putExtra("poll_parcelable_object", poll);
        PollDetailActivity screen = Robolectric.buildActivity(PollDetailActivity.class, intent).setup().get();
        assertEquals("Favourite category", ((TextView) screen.findViewById(R.id.poll_detail_title)).getText().toString());

        screen.findViewById(R.id.submit_rating).performClick();
        assertEquals("Please select any option.", ShadowToast.getTextOfLatestToast());

        ListView list = screen.getListView();
        // Position 1 is the second list item; clicking it selects that choice for the submit that
        // follows.
        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.submit_rating).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The ids come back as an Integer list, holding one entry for the single chosen choice.
        assertEquals(List.of(12), result.getIntegerArrayListExtra("poll_answer"));

        // the caller answers with the poll and the choices that come back through the parcel
        Poll back = throughParcel(result);
        // Results are keyed by choice text; the count is read on the original poll, so the later
        // read shows whether the copy's post reached the server.
        int before = poll.getPollResults(true).get("weather");
        List<IPollChoice> picked = new ArrayList<>();
        // Choices of the unparcelled copy are matched to the returned ids; intValue is needed
        // because the extra holds Integers.
        for (IPollChoice choice : back.getChoices())
            if (result.getIntegerArrayListExtra("poll_answer").contains(choice.getId().intValue()))
                picked.add(choice);
        back.postPollAnswer(picked);
        assertEquals(before + 1, (int) poll.getPollResults(true).get("weather"));
        SdkTestSupport.endProcess(session);
    }

    @Test
    public void aTrueFalsePollWithoutTimesOffersTrueAndFalseAndGoesBackWithTheAnswer() {
        Poll poll = new Poll(Map.of("poll_id", 3, "title", "Is the store fast?", "type", "TRUE_FALSE",
                "choices", List.of(Map.of("poll_choice_id", 31, "text", "yes"), Map.of("poll_choice_id", 32, "text", "no"))));
        Intent intent = new Intent().putExtra("poll_parcelable_object", poll);
        PollDetailActivity screen = Robolectric.buildActivity(PollDetailActivity.class, intent).setup().get();
        ListView list = screen.getListView();
        // The second item reads False although the choice text is no, so for a TRUE_FALSE poll the
        // shown labels do not come from the choice texts.
        assertEquals("False", ((PollChoiceModel) list.getAdapter().getItem(1)).getText());

        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.submit_rating).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // Picking False still returns the id of the second choice, 32.
        assertEquals(List.of(32), result.getIntegerArrayListExtra("poll_answer"));
        // No session is involved here: the poll is built from a map and only travels through the
        // parcel.
        assertEquals("Is the store fast?", throughParcel(result).getTitle());
    }

    @Test
    public void aPollWithoutAnIdIsShownAndAnsweredByItsTitle() throws Exception {
        ISession session = SdkTestSupport.verifiedSession();
        session.login("admin@example.com", "admin1");
        // Without a poll_id key the poll has a null id, which the copy keeps through the parcel;
        // reading results and posting an answer below still work for it.
        Poll poll = new Poll(Map.of("title", "Favourite category", "type", "SINGLE_CHOICE_TEXT",
                "choices", List.of(Map.of("poll_choice_id", 11, "text", "tools"), Map.of("poll_choice_id", 12, "text", "weather"))));
        int before = poll.getPollResults(true).get("weather");
        Intent intent = new Intent().putExtra("poll_parcelable_object", poll);
        PollDetailActivity screen = Robolectric.buildActivity(PollDetailActivity.class, intent).setup().get();
        shadowOf(screen.getListView()).performItemClick(1);
        screen.findViewById(R.id.submit_rating).performClick();
        Poll back = throughParcel(shadowOf(screen).getResultIntent());
        assertNull(back.getId());
        back.postPollAnswer(List.of(back.getChoices().get(1)));
        assertEquals(before + 1, (int) poll.getPollResults(true).get("weather"));
        SdkTestSupport.endProcess(session);
    }

    @Test
    public void aParcelKeepsThePollsObjectTypeAndEachChoicesImageTextAndWords() {
        Poll poll = new Poll(Map.of("title", "Words", "object", "Note", "object_id", "7",
                "choices", List.of(Map.of("poll_choice_id", 41, "image", "", "text", "plain", "text_41", "fast"), Map.of("text", "no id"))));
        Poll back = throughParcel(new Intent().putExtra("poll_parcelable_object", poll));
        // Without a type key the type stays null after the round trip, while the object key comes
        // back as an object type named Note.
        assertNull(back.getType());
        assertEquals("Note", back.getObjectType().getName());
        IPollChoice first = back.getChoices().get(0);
        assertEquals("plain", first.getText());
        // The text_41 value becomes the word cloud response of choice 41.
        assertEquals("fast", first.getWordCloudResponse());
        assertEquals("no id", back.getChoices().get(1).getText());
        // A poll with no choices key comes back with an empty choice list, not null.
        Poll noChoices = new Poll(Map.of("title", "Empty"));
        assertEquals(0, throughParcel(new Intent().putExtra("poll_parcelable_object", noChoices)).getChoices().size());
    }

    /** The result crosses to the caller as a parcel; returns the poll it carries. */
    private static Poll throughParcel(Intent result) {
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, reading would begin past the written
        // data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The extras are unparcelled with the loader that loaded Poll, so the Poll extra can be
        // rebuilt as that class.
        received.setExtrasClassLoader(Poll.class.getClassLoader());
        return received.getParcelableExtra("poll_parcelable_object");
    }
}

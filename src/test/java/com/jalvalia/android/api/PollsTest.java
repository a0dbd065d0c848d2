/*
 * Reads polls from the session and from a Task record, answers them, and checks the results and
 * the answered state. Each poll is cast to the Poll implementation for the calls that follow.
 */
package com.jalvalia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import com.jalvalia.android.api.impl.Poll;

/** Polls: listing, answering and the results, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PollsTest extends LoggedInSdkTest {

    @Test
    public void anAnswerShowsInThePollResults() throws Exception {
        List<IPoll> polls = session.getPolls(0, 10, true);
        assertEquals(1, polls.size());
        Poll poll = (Poll) polls.get(0);
        assertEquals(EPollType.SINGLE_CHOICE_TEXT, poll.getType());
        // Index 1 is the "weather" choice; after one answer the results map choice text to count,
        // giving tools 0 and weather 1.
        IPollChoice weather = poll.getChoices().get(1);
        poll.postPollAnswer(List.of(weather));
        assertEquals(Map.of("tools", 0, "weather", 1), poll.getPollResults(true));
    }

    @Test
    public void anObjectsPollIsAnsweredOnceTheUserResponded() throws Exception {
        // Fetches task 1 by a numeric key, then reads the polls attached to that object.
        IClientObject task = session.getClientObjectType("Task").get(1);
        Poll poll = (Poll) task.getPolls().get(0);
        assertEquals("Task priority", poll.getTitle());
        assertFalse(poll.isAnswered());
        poll.postPollAnswer(List.of(poll.getChoices().get(0)));
        // The polls are fetched from the task again, so the answered state comes from the server
        // rather than from the poll object just answered.
        assertTrue(((Poll) task.getPolls().get(0)).isAnswered());
    }
}

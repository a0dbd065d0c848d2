package com.jalvalia.android.api;

import java.util.List;
import java.util.Map;

/**
 * One poll: its results and the answer the user gives.
 */
public interface IPoll {

    Map<String, Integer> getPollResults(boolean anonymous) throws JalvaliaException;

    boolean postPollAnswer(List<IPollChoice> pollChoices) throws JalvaliaException;
}

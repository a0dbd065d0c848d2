/*
 * Shows one poll passed in through the intent and returns the user's answer to the caller as a
 * result. onCreate turns the poll's choices into PollChoiceModel rows, and setList picks a layout
 * from the name of the poll type. Single-choice and true/false lists store the tapped index in the
 * adapter and submit through the button. Multi-choice lists use a modal action mode whose Done
 * item collects the checked rows. Numeric rating replaces the list with a five-star RatingBar and
 * a confirmation dialog. Every submit path ends in callBackResult, which returns the chosen choice
 * ids and the poll, then finishes the activity.
 */
package com.jalvalia.android.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvalia.android.api.IPollChoice;
import com.jalvalia.android.api.impl.Poll;
import com.jalvalia.android.ui.activity.adapter.PollChoiceAdapter;
import com.jalvalia.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PollDetailActivity extends ListActivity implements AbsListView.MultiChoiceModeListener, View.OnClickListener {

    private ListView mListView;
    private final String TAG = getClass().getSimpleName();
    private TextView mTitle;
    private Poll mPollItem;
    /**
     * Rows built in onCreate. The same list object is handed to the adapter, so flag changes and
     * the true/false clear-and-refill are seen through both.
     */
    private List<PollChoiceModel> mPollChoiceList = new ArrayList<PollChoiceModel>();
    private  Button submitButton;
    private PollChoiceAdapter adapter;
    /**
     * Holds this activity so the anonymous listener in setNumericChoice can build its dialog with
     * the activity as context.
     */
    private Context context;

    /**
     * Replaces whatever rows data held with exactly two, True then False, whose ids come from the
     * poll's first and second choices, so the poll needs at least two choices or get(1) throws. A
     * null data gets a fresh list. Otherwise the caller's list, here mPollChoiceList, is emptied
     * in place.
     */
    public void setTrueFalseList(List<PollChoiceModel> data) {
        if (data == null) {
            data = new ArrayList<PollChoiceModel>();
        }
        data.clear();

        submitButton.setVisibility(View.VISIBLE);
        PollChoiceModel choiceModel1 = new PollChoiceModel();
        choiceModel1.setText("True");
        choiceModel1.setPoll_id(mPollItem.getId());
        choiceModel1.setPoll_choice_id(mPollItem.getChoices().get(0).getId());
        data.add(0,choiceModel1);

        PollChoiceModel choiceModel2 = new PollChoiceModel();
        choiceModel2.setText("False");
        choiceModel2.setPoll_id(mPollItem.getId());
        choiceModel2.setPoll_choice_id(mPollItem.getChoices().get(1).getId());
        data.add(1,choiceModel2);

        adapter = new PollChoiceAdapter(this,R.layout.list_poll_choice_item,data, mPollItem);
        setListAdapter(adapter);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Returns the selected choice ids under poll_answer, together with the poll under the same key
     * it arrived in, with RESULT_OK, then closes the activity. An empty list is still sent as an
     * answer.
     */
    private void callBackResult(ArrayList<Integer> list) {
        Intent intent = new Intent();

        intent.putIntegerArrayListExtra("poll_answer",list);
        intent.putExtra("poll_parcelable_object",mPollItem);

        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * The subtitle follows the list's checked count: 0 clears it, 1 uses the singular wording, and
     * 3, for example, gives "3 items selected".
     */
    private void setSubtitle(ActionMode mode) {
        final int checkedCount = getListView().getCheckedItemCount();
        switch (checkedCount) {
            case 0:
                mode.setSubtitle(null);
                break;
            case 1:
                mode.setSubtitle("One item selected");
                break;
            default:
                mode.setSubtitle("" + checkedCount + " items selected");
                break;
        }
    }

    /**
     * Does nothing unless both the title view and the poll exist. It is called only from onCreate,
     * which runs on the UI thread, so runOnUiThread runs the task at once and any exception from
     * setList reaches onCreate's catch.
     */
    private void setTitleAndListItems(final List<PollChoiceModel> data, final Poll pollItem) {
        if(mTitle != null && pollItem != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTitle.setText(pollItem.getTitle());

                    setList(data,pollItem.getType().name());
                }
            });
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Done gathers ids from rows whose model flag was set by onItemCheckedStateChanged, not
        // from the ListView's checked positions.
        if (item.getItemId() == R.id.done) {
            Toast.makeText(this, "Selected " + getListView().getCheckedItemCount() + " items", Toast.LENGTH_SHORT).show();
            ArrayList<Integer> poll_choices = new ArrayList<Integer>();
            for (int i=0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).ismItemChecked()) {
                    PollChoiceModel item1 = adapter.getItem(i);
                    poll_choices.add(item1.getPoll_choice_id());
                }
            }
            // The ids must be collected before this call, because finishing the mode calls
            // onDestroyActionMode, which clears every row's checked flag.
            mode.finish();
            callBackResult(poll_choices);
            return true;
        } else {
            // Any other action-mode item only shows a toast and is reported as handled.
            Toast.makeText(this, "Clicked " + item.getTitle(), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_rating) {
            // Rejects a submit when there is no poll, no list has been built, or no row has been
            // tapped yet, so the index is still -1.
            if (mPollItem == null || adapter == null || adapter.getmSelectedIndex() < 0) {
                Toast.makeText(PollDetailActivity.this,"Please select any option.",Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<Integer> poll_choices = new ArrayList<Integer>();
            // Single-choice polls send exactly one id: the one for the row stored by
            // onListItemClick.
            poll_choices.add(adapter.getItem(adapter.getmSelectedIndex()).getPoll_choice_id());
            callBackResult(poll_choices);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_detail);
        context = this;

        mTitle = (TextView) findViewById(R.id.poll_detail_title);

        submitButton = (Button) findViewById(R.id.submit_rating);
        // For rating polls, setNumericChoice later replaces this listener with its own.
        submitButton.setOnClickListener(this);
        mListView = getListView();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        if (getIntent() != null) {

            try {
                mPollItem = (Poll) getIntent().getParcelableExtra("poll_parcelable_object");
                // Image poll types are skipped here, so for them mPollChoiceList stays empty and
                // no list is built.
                if (mPollItem != null && (!mPollItem.getType().name().equals("SINGLE_CHOICE_IMAGE") && !mPollItem.getType().name().equals("MULTI_CHOICE_IMAGE"))) {
                    if (mPollItem.getChoices() != null) {
                        for (IPollChoice p: mPollItem.getChoices()) {
                            PollChoiceModel pollChoiceModel = new PollChoiceModel();
                            pollChoiceModel.setText(p.getText());
                            // Only the text and id are copied. poll_id is set only in
                            // setTrueFalseList.
                            pollChoiceModel.setPoll_choice_id(p.getId());

                            mPollChoiceList.add(pollChoiceModel);
                        }
                    }

                    setTitleAndListItems(mPollChoiceList,mPollItem);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
                // Any failure while reading the poll or building the list is logged and rethrown
                // unchecked, which aborts the activity's creation.
                throw new RuntimeException("Failed to convert JSON object to PollChoice");
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multi_choice_mode, menu);
        mode.setTitle("Select Items");
        setSubtitle(mode);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_poll_detail, menu);
        return true;
    }

    /**
     * Clears the checked flag on every row when the action mode ends, so the next action mode
     * starts with no rows flagged.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        for(PollChoiceModel c: mPollChoiceList) {
            c.setmItemChecked(false);
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
        setSubtitle(mode);
        // Copies the list's check state into the row model so onActionItemClicked can read it,
        // then redraws.
        adapter.getItem(position).setmItemChecked(checked);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        PollChoiceModel item = adapter.getItem(position);

        // Single-choice types remember the selected index; the others toggle the list check state
        if (mPollItem.getType().name().equals("SINGLE_CHOICE_IMAGE")
            || mPollItem.getType().name().equals("SINGLE_CHOICE_TEXT")
            || mPollItem.getType().name().equals("TRUE_FALSE")
            || mPollItem.getType().name().equals("NUMERIC_RATING")) {
            // Stores the index that onClick later submits.
            adapter.selectIndex(position);
            item.setmItemSelected(true);
        } else {
            // Multi-choice types toggle based on the model's flag. In multiple-modal mode,
            // setItemChecked starts the action mode and fires onItemCheckedStateChanged, which
            // updates that flag.
            if (item.ismItemChecked()) {
                mListView.setItemChecked(position, false);
            } else {
                mListView.setItemChecked(position, true);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onNavigateUp() {
        // Closes without calling setResult, so the caller gets RESULT_CANCELED and no answer.
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    public void setList(List<PollChoiceModel> data, String type) {
           // Switches on the enum's name string. A name not listed here leaves the screen with no
           // list or controls set up.
           switch (type) {
               case "SINGLE_CHOICE_TEXT":
                   setSingleChoiceTextList(data);
                   break;
               case "SINGLE_CHOICE_IMAGE":
                   setSingleChoiceImageList(data);
                   break;
               case "TRUE_FALSE":
                   setTrueFalseList(data);
                   break;
               case "MULTI_CHOICE_IMAGE":
                   setMultiChoiceImageList(data);
                   break;
               case "MULTI_CHOICE_TEXT":
                   setMultiChoiceTextList(data);
                   break;
               case "NUMERIC_RATING":
                   setNumericChoice();
                   break;
           }
    }

    public void setMultiChoiceImageList(List<PollChoiceModel> data) {
        adapter = new PollChoiceAdapter(this,R.layout.list_poll_choice_item,data, mPollItem);
        // Multiple-modal mode with this activity as listener routes row checks through the
        // action-mode callbacks above.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        setListAdapter(adapter);
    }

    public void setMultiChoiceTextList(List<PollChoiceModel> data) {
        adapter = new PollChoiceAdapter(this,R.layout.list_poll_choice_item,data, mPollItem);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        setListAdapter(adapter);
    }

    public void setNumericChoice() {
        // Hides the list and shows a fixed five-star bar with whole-star steps. The rating, not a
        // list row, becomes the answer.
        mListView.setVisibility(View.GONE);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.poll_choice_rating_bar);
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setStepSize(1);
        ratingBar.setNumStars(5);
        if (submitButton != null) {
            submitButton.setVisibility(View.VISIBLE);
            // Replaces the listener set in onCreate, so onClick's list path is not used for rating
            // polls.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder =  new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

                    builder.setTitle("Confirm rating")
                            .setMessage("Are you sure you want to submit the rating of " + ratingBar.getRating())
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The rating is truncated to an int and matched against choice
                                    // texts. For example, 4.0 stars gives 4, and each choice whose
                                    // text is "4" (ignoring case) adds its id. If none matches, an
                                    // empty list is returned.
                                    int choice = (int) ratingBar.getRating();
                                    List<Integer> coll = new ArrayList<Integer>();

                                    for (IPollChoice c : mPollItem.getChoices()) {
                                        if (c.getText().equalsIgnoreCase(String.valueOf(choice))) {
                                            coll.add(c.getId().intValue());
                                        }
                                    }

                                    callBackResult((ArrayList<Integer>) coll);
                                }
                            })
                            .setNegativeButton("Cancel",null);
                    AlertDialog alert  = builder.create();
                    // The dialog can be closed only by its buttons. Cancel just dismisses it and
                    // keeps the rating bar as it is.
                    alert.setCancelable(false);
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            });
        }
    }

    public void setSingleChoiceImageList(List<PollChoiceModel> data) {
        adapter = new PollChoiceAdapter(this,R.layout.list_poll_choice_item,data, mPollItem);
        setListAdapter(adapter);
        submitButton.setVisibility(View.VISIBLE);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    public void setSingleChoiceTextList(List<PollChoiceModel> data) {
        // Same as the image variant, but built with the stored context, which is this activity.
        adapter = new PollChoiceAdapter(context,R.layout.list_poll_choice_item,data, mPollItem);
        submitButton.setVisibility(View.VISIBLE);
        setListAdapter(adapter);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }
}

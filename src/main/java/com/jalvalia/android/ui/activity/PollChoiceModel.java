package com.jalvalia.android.ui.activity;

/**
 * One row of the poll screen: a choice's text and id, and whether it is checked or selected.
 */
public class PollChoiceModel {
    private String text;
    private Long poll_id;
    private Long poll_choice_id;
    private boolean mItemChecked;
    private boolean mItemSelected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPoll_id(Long poll_id) {
        this.poll_id = poll_id;
    }

    /** The choice id as the int that the poll_answer result carries. */
    public Integer getPoll_choice_id() {
        return poll_choice_id == null ? null : poll_choice_id.intValue();
    }

    public void setPoll_choice_id(Long poll_choice_id) {
        this.poll_choice_id = poll_choice_id;
    }

    public boolean ismItemChecked() {
        return mItemChecked;
    }

    public void setmItemChecked(boolean mItemChecked) {
        this.mItemChecked = mItemChecked;
    }

    public void setmItemSelected(boolean mItemSelected) {
        this.mItemSelected = mItemSelected;
    }
}

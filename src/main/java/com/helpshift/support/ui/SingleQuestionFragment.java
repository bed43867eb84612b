package com.helpshift.support.ui;

/** A screen whose name the support menu reads as a tag. */
public class SingleQuestionFragment extends MainFragment {
}

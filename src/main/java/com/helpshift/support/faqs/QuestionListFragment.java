package com.helpshift.support.faqs;

import com.helpshift.support.ui.MainFragment;

/** A screen whose name the support menu reads as a tag. */
public class QuestionListFragment extends MainFragment {
}

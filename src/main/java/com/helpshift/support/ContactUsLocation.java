/*
 * Names the two places whose contact us item ContactUsFilter can hide.
 */
package com.helpshift.support;

/** Where contact us may show. */
public enum ContactUsLocation {
    ACTION_BAR,
    QUESTION_ACTION_BAR
}

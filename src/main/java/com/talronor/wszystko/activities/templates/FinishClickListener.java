/*
 * Back-icon handler, set in BaseTemplateActivity.onCreate, that finishes the template activity on
 * tap whatever finishOnHome holds.
 */
package com.talronor.wszystko.activities.templates;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final BaseTemplateActivity activity;
    
    FinishClickListener (BaseTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.finishOnHome) {
            activity.finish();
        } else {
            activity.finish();
        }
    }
}

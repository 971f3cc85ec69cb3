/*
 * Dialog on the Holo light dialog theme whose title text and title divider take the trepn_red
 * color when it is created.
 */
package com.sysalix.trepn.userinterface.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sysalix.trepn.R;

/**
 * An overridden dialog to customize the style of the dialog.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        Resources res = context.getResources();
        int titleColor = res.getColor(R.color.trepn_red);

        int titleId = android.R.id.title;
        TextView title = (TextView) findViewById(titleId);

        if(title != null) {
            title.setTextColor(titleColor);
        }

        // The divider is looked up by name in the android package at run time. getIdentifier
        // returns 0 when no such id exists, and a missing title or divider is skipped by the null
        // checks.
        int dividerId = res.getIdentifier("titleDivider", "id", "android");
        View titleDivider = findViewById(dividerId);

        if(titleDivider != null) {
            titleDivider.setBackgroundColor(titleColor);
        }
    }
}

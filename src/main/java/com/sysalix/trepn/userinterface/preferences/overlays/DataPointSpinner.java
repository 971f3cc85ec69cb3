/*
 * A Spinner that also tells its selection listener when setSelection is given the position it
 * already holds. It does this by calling the non-public selectionChanged method of AdapterView
 * through reflection, and only for positions passed to this class's setSelection.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.lang.reflect.Method;

public class DataPointSpinner extends Spinner {
    private int lastSelection;

    private static Method selectionChangedMethod = null;

    static {
        // The method is looked up once, when the class loads. If it is missing, the
        // RuntimeException makes class initialization fail, so no DataPointSpinner can be created.
        try {
            selectionChangedMethod = AdapterView.class.getDeclaredMethod("selectionChanged");
            if (selectionChangedMethod != null) {
                selectionChangedMethod.setAccessible(true);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public DataPointSpinner(Context context) {
        super(context);
        lastSelection = 0;
    }

    public DataPointSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastSelection = 0;
    }

    public DataPointSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lastSelection = 0;
    }

    public void notifySelectionChanged() {
        try {
            // Any reflection failure here is swallowed, and the extra notification is simply lost.
            selectionChangedMethod.invoke(this);
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        // lastSelection starts at 0 and records only the positions passed here. Example: a call to
        // setSelection(2) followed by another setSelection(2) forces the extra notification on the
        // second call.
        if (lastSelection == position) {
            notifySelectionChanged();
        }

        lastSelection = position;
    }
}

/*
 * Settings dialog shown before a profiling run. The constructors store starting values, with -1
 * meaning unset for the delayed start and the custom duration. onCreate sets the layout, then
 * setupViews fills the fields, binds three spinners to string array resources and wires their
 * listeners. The spinner listeners write durationLabel, appCategory and gameCategory back into
 * this dialog as the user picks. The Next button listener reads those fields, plus
 * readDelayedStartSeconds and resolveDurationSeconds, and hands everything to the settings
 * listener; both readers look up views, so they work only after onCreate.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.dialogs.BaseDialog;

/**
 * This dialog allows customization of some settings prior to running the tuneup kit 
 * profiling.
 */
public class TuneupKitSettingsDialog extends BaseDialog {
    /**
     * May be null, in which case the Next button closes the dialog without delivering any values.
     */
    final TuneupKitSettingsListener settingsListener;
    
    /** The label of the selected duration. */
    String durationLabel;
    
    /**
     * Used only to pre-fill the custom duration field, where -1 leaves it empty; the current value
     * is always read back from the field.
     */
    private long customDurationSeconds;

    /**
     * Used only to pre-fill the delayed start field, where -1 leaves it empty;
     * readDelayedStartSeconds reads the field, not this value.
     */
    private long delayedStartSeconds;

    /** The category of the application being profiled. */
    String appCategory;
    
    /** The specific category if the application is a game. */
    String gameCategory;
    
    private Button nextButton;
    
    /**
     * Builds a dialog with no delay and no custom duration (both -1), the default duration label,
     * and the default app and game categories.
     */
    public TuneupKitSettingsDialog(Context context, TuneupKitSettingsListener listener) {
        this(context, 
             listener,
             -1,
             context.getResources().getString(R.string.tuneupkit_settings_dialog_duration_label_default),
             -1,
             context.getResources().getString(R.string.tuneupkit_settings_dialog_app_category_default),
             context.getResources().getString(R.string.tuneupkit_settings_dialog_game_category_default));
    }
    
    public TuneupKitSettingsDialog(Context context, 
                                   TuneupKitSettingsListener listener,
                                   long delayedStart,
                                   String duration,
                                   long customDuration,
                                   String category,
                                   String gameCategory) {
        super(context);
        
        this.delayedStartSeconds = delayedStart;
        this.settingsListener = listener;
        this.durationLabel = duration;
        this.customDurationSeconds = customDuration;
        this.appCategory = category;
        this.gameCategory = gameCategory;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getContext().getResources().getString(R.string.tuneupkit_settings_dialog_title));
        setContentView(R.layout.tuneupkit_settings_dialog);
        
        // Must follow setContentView, since every findViewById in setupViews looks up views in
        // that layout.
        setupViews(getContext());
    }

    private void setupViews(Context context) {
        final EditText delayedStartEdit = (EditText)findViewById(R.id.profiling_delayed_start_edittext);
        // -1 is the unset marker, so the field stays empty instead of showing "-1".
        if (this.delayedStartSeconds != -1) {
            delayedStartEdit.setText(Long.toString(this.delayedStartSeconds));
        }
        
        final TextView durationLabelView = (TextView)findViewById(R.id.duration_custom_label);
        final EditText customDurationEdit = (EditText)findViewById(R.id.duration_custom_edittext);
        if (customDurationSeconds != -1) {
            customDurationEdit.setText(Long.toString(customDurationSeconds));
        }
        
        Spinner durationSpinner = (Spinner) findViewById(R.id.duration_spinner);
        ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(
                context, R.array.tuneupkit_settings_duration_label_array, android.R.layout.simple_spinner_item);
        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(durationAdapter);
        // The listener is registered before the selection is restored, so the restored label is
        // also reported to it; that stores the label and sets the custom fields' visibility.
        durationSpinner.setOnItemSelectedListener(new DurationSpinnerListener(this, context, durationLabelView, customDurationEdit));
        if (this.durationLabel != null) {
            // The saved label's index is found in the adapter, which holds the same strings the
            // listener looks up by position.
            durationSpinner.setSelection(durationAdapter.getPosition(durationLabel));
        }
        
        // initialize the game category spinner
        final Spinner gameSpinner = (Spinner) findViewById(R.id.game_category_spinner);
        final TextView gameLabelView = (TextView) findViewById(R.id.game_category_label);
        ArrayAdapter<CharSequence> gameCategoryAdapter = ArrayAdapter.createFromResource(
                context, R.array.game_category_array, android.R.layout.simple_spinner_item);
        gameCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gameSpinner.setAdapter(gameCategoryAdapter);
        gameSpinner.setOnItemSelectedListener(new GameCategoryListener(this, context));
        if (gameCategory != null) {
            gameSpinner.setSelection(gameCategoryAdapter.getPosition(gameCategory));
        }
        
        // initialize app category spinner
        Spinner appCategorySpinner = (Spinner) findViewById(R.id.app_category_spinner);
        ArrayAdapter<CharSequence> appCategoryAdapter = ArrayAdapter.createFromResource(
                context, R.array.app_category_array, android.R.layout.simple_spinner_item);
        appCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appCategorySpinner.setAdapter(appCategoryAdapter);
        // This listener decides whether the game views are visible, based on the restored or
        // chosen app category.
        appCategorySpinner.setOnItemSelectedListener(new AppCategoryListener(this, context, gameSpinner, gameLabelView));
        if (appCategory != null) {
            appCategorySpinner.setSelection(appCategoryAdapter.getPosition(appCategory));
        }
        
        // set next button click listener
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new NextButtonListener(this, context));
    }
    
    /** Returns the delayed start according to the delayed start edittext. */
    final long readDelayedStartSeconds(Context context) {
        final EditText delayedStartEdit = (EditText)findViewById(R.id.profiling_delayed_start_edittext);
        final String s = delayedStartEdit.getText().toString();
        // Stays -1 for empty, non-numeric or negative text. For example, "" gives -1, "-5" gives
        // -1, and "30" gives 30.
        long delayedStart = -1;
        try {
            delayedStart = Long.parseLong(s);
            if (delayedStart < 0) {
                delayedStart = -1;
            }
        } catch (NumberFormatException e) {
            //At least we tried....
        }
        return delayedStart;
    }
    
    /** Returns the duration in seconds according to the duration spinner. */
    final long resolveDurationSeconds(Context context) {
        // Stays -1 when the label is null or equals the manual label; in that case no bounds are
        // applied.
        long durationSeconds = -1;
        if (durationLabel != null && !durationLabel.equals(context.getResources().getString(R.string.tuneupkit_settings_dialog_duration_label_manual))) {
            //Get parameters and defaults...
            int min = context.getResources().getInteger(R.integer.tuneupkit_settings_dialog_duration_min_seconds);
            int max = context.getResources().getInteger(R.integer.tuneupkit_settings_dialog_duration_max_seconds);
            
            try {
                if (durationLabel.equals(context.getResources().getString(R.string.tuneupkit_settings_dialog_duration_label_custom))) {
                //Get the custom duration
                    final EditText durationCustomEdit = (EditText)findViewById(R.id.duration_custom_edittext);
                try {
                    // Parsed as an int and then clamped below. For example, with min 10 and max
                    // 600, "5" becomes 10 and "9000" becomes 600.
                    durationSeconds = Integer.parseInt(durationCustomEdit.getText().toString());
                } catch (NumberFormatException e) {
                    // Empty or non-numeric text returns min directly and skips the clamp.
                    return min;
                }
                } else {
                    //Get the standard duration
                    final Spinner durationSpinner = (Spinner) findViewById(R.id.duration_spinner);
                    final int selectedIndex = durationSpinner.getSelectedItemPosition();
                    // Indexed by spinner position, so this value array must stay parallel to the
                    // duration label array.
                    final int[] durationValueArray = context.getResources().getIntArray(R.array.tuneupkit_settings_duration_value_array);
                    if (selectedIndex >= 0 && selectedIndex < durationValueArray.length) {
                        durationSeconds = durationValueArray[selectedIndex];
                    } else {
                        // An index outside the value array gives 0, which the clamp then raises to
                        // min.
                        durationSeconds = 0;
                    }
                }
            } catch (Exception e) {
                // On any other exception, the value reached so far is returned without clamping.
                return durationSeconds;
            }
            
            //Now, make sure it is within bounds
            if (durationSeconds < min) {
                durationSeconds = min;
            } else if (durationSeconds > max) {
                durationSeconds = max;
            }
        }
        return durationSeconds;
    }
}

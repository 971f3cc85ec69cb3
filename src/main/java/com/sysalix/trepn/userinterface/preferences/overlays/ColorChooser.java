/*
 * A color picker view meant to sit inside an alert dialog. It shows a color as #hex text plus a
 * preview swatch, offers a grid of preset colors from a resource array, and passes a valid typed
 * color to a listener. createDialog inflates the view, gives it the starting color and listener,
 * and wraps it with OK and Cancel buttons. It then stores the finished dialog back into the view.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

public class ColorChooser extends LinearLayout {
    EditText colorInput;
    View colorPreview;
    /**
     * Both constructors read this array, so it is filled before inflation finishes and before
     * onFinishInflate builds the grid adapter.
     */
    final int[] presetColors;
    private int initialColor;
    private ColorSelectionListener listener;
    Dialog dialog;

    public ColorChooser(final Context context) {
        super(context);
        presetColors = context.getResources().getIntArray(R.array.preferences_color_chooser_array);
    }

    public ColorChooser(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        presetColors = context.getResources().getIntArray(R.array.preferences_color_chooser_array);
    }

    public static AlertDialog createDialog(final Context context, final int initialColor, final ColorSelectionListener listener) {

        // The root of the layout must be a ColorChooser or this cast fails. onFinishInflate has
        // already run inside inflate, so the starting color below is applied after it.
        final ColorChooser colorPicker = (ColorChooser) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.color_chooser, null);
        colorPicker.setInitialColor(initialColor);
        colorPicker.setOnColorChangedListener(listener);

        AlertDialog dialog =  TrepnUtils.createAlertDialogBuilder(context).setTitle(context.getResources().getString(R.string.preferences_color_chooser_prompt))
                .setView(colorPicker)
                .setPositiveButton(android.R.string.ok, new ColorChooserOkListener(colorPicker))
                .setNegativeButton(android.R.string.cancel, new NoOpDialogListener()).create();
        colorPicker.setDialog(dialog);
        return dialog;
    }

    private void setDialog(AlertDialog e){
        dialog = e;
    }

    /**
     * The typed text goes to the listener only when a listener is set and the text is not empty.
     * Text that Color.parseColor rejects is dropped without calling the listener. Example:
     * "#ff0000" passes opaque red, "red" also parses, and "#12" is ignored.
     */
    protected void applyTypedColor(){
        if(listener != null && colorInput != null && colorInput.getText().toString().length() > 0){
            try{
            final int color = Color.parseColor(colorInput.getText().toString());
            listener.onColorSelected(color);
            } catch (IllegalArgumentException ex){

            }
        }
    }

    public void showColor(final int color) {
        if (colorInput != null) {
            // Integer.toHexString writes the raw 32-bit value without zero padding, so opaque red
            // 0xFFFF0000 shows as "#ffff0000".
            colorInput.setText("#" + Integer.toHexString(color));
        }
        if (colorPreview != null) {
            colorPreview.setBackgroundColor(color);
        }
    }

    @Override
    public void onFinishInflate() {

        // This runs during inflation, before createDialog can call setInitialColor. So the first
        // showColor uses the field default of 0, and setInitialColor repaints with the real color
        // afterwards.
        colorInput = (EditText) findViewById(R.id.color);
        colorInput.addTextChangedListener(new HexColorTextWatcher(this));
        colorPreview = findViewById(R.id.color_preview);
        this.showColor(initialColor);

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new ColorAdapter(this));
        gridview.setOnItemClickListener(new ColorItemClickListener(this));
    }

    public void setInitialColor(int initialColor) {
        this.initialColor = initialColor;
        showColor(initialColor);
    }

    public void setOnColorChangedListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

}

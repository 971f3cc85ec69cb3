package com.sysalix.trepn.userinterface.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.userinterface.dialogs.BaseDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists saved profiling runs with checkboxes; one selected run can be opened through the callback,
 * and any number can be deleted.
 */
public class AnalyzeRunDialog extends BaseDialog {

	final ArrayList runItems;
	final Set selectedRuns = new HashSet();
	final RunAdapter runAdapter;
	final RunSelectionListener callback;

	// UI components
	CheckBox selectAllBox;
	private Button deleteButton;
	private Button chooseFileButton;
	private View header;
	private View emptyView;

	public AnalyzeRunDialog(Context context, ArrayList runs,
			RunSelectionListener callback) {
		super(context);
		this.callback = callback;

		// Initialize run items
		runItems = new ArrayList();
		for (ProfileSession run : (ArrayList<ProfileSession>) runs) {
			// Each item inflates its own row view up front, so rows exist before the adapter is
			// set.
			runItems.add(new AnalyzeRunItem(this, run));
		}

		// Set up the list view
		runAdapter = new RunAdapter(this);

		// Set the dialog title
		this.setTitle(this.getContext().getResources()
				.getString(R.string.analyze_run_title));

		// Set dialog content
		setContentView(R.layout.dialog_analyze_run);
		ListView runsList = (ListView) findViewById(R.id.runs);
		runsList.setAdapter(runAdapter);

		// Set up select all check box
		selectAllBox = (CheckBox) findViewById(R.id.select_all);
		selectAllBox
				.setOnCheckedChangeListener(new SelectAllCheckListener(this));

		// Set up delete button
		deleteButton = (Button) findViewById(R.id.file_chooser_delete_button);
		deleteButton.setOnClickListener(new DeleteClickListener(this));

		// Set up choose button
		chooseFileButton = (Button) findViewById(R.id.file_chooser_button);
		chooseFileButton.setOnClickListener(new ChooseFileClickListener(this));
	      
    // Set up the header
    header = findViewById(R.id.header);
    header.setOnClickListener(new HeaderClickListener(this));

		// Update the buttons on the initial dialog creation
		emptyView = findViewById(R.id.empty);
		updateButtons();
	}

	/**
	 * Syncs the select-all box, buttons and empty view with the selection; call after any
	 * selection or list change.
	 */
	final void updateButtons() {
		// Update the check box
		if (selectedRuns.isEmpty()) {
		  // A partial selection leaves the box unchanged. Setting it fires the select-all
		  // listener, but the items already match, so none change.
		  selectAllBox.setChecked(false);
		} else if (selectedRuns.size() == runItems.size()) {
		  selectAllBox.setChecked(true);
		}
		
		// Update button enabled and visibility
		deleteButton.setEnabled(!selectedRuns.isEmpty());
		// Opening needs exactly one run; deleting needs at least one.
		chooseFileButton.setEnabled(selectedRuns.size() == 1);
    if (runItems.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			// The header is hidden once the list empties and is never shown again here.
			header.setVisibility(View.GONE);
		} else {
		  emptyView.setVisibility(View.GONE);
		}
	}

	@Override
  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  }
}

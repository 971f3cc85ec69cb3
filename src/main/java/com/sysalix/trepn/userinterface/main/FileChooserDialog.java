/*
 * Shows a dialog that lists one directory's entries for opening or saving files. It has a name
 * field in SAVE mode, a select-all box, and delete, parent, confirm and optional cancel buttons.
 * The constructor gives each widget a small listener object that holds a reference back to this
 * dialog, and those listeners read and change its package-private state: items, selectedItems,
 * nameField and currentPath. changeDirectory rebuilds items for a new folder and then calls
 * updateButtons, which enables confirm and delete from the mode and the selection size. Callers
 * attach result and cancel listeners through fluent setters.
 */
package com.sysalix.trepn.userinterface.main;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.dialogs.BaseDialog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooserDialog extends BaseDialog {
    private final String presetName;
    final ChooserMode mode;
    private final FileListAdapter adapter;
    /**
     * Holds one FileChooserItem per listed entry of the current directory and is rebuilt by
     * changeDirectory.
     */
    final ArrayList items;
    /**
     * Selection within the current listing. updateButtons compares its size with items, and
     * changeDirectory empties it.
     */
    final ArrayList selectedItems;
    final CheckBox selectAllBox;
    final EditText nameField;
    /**
     * An entry equal to this file is never listed; null excludes nothing.
     */
    final File excludedFile;
    /**
     * Suffix that listed file names must end with. It is read through getDefaultName, which turns
     * null into "".
     */
    private String defaultName;
    /**
     * Absolute path of the listed directory. It stays null until changeDirectory first finds a
     * readable directory.
     */
    String currentPath;
    FileChosenListener resultListener;
    SimpleCallback cancelListener;
    private final Button confirmButton;
    private final Button cancelButton;
    private final Button deleteButton;
    private final TextView currentDirectoryView;
    private final ImageButton parentButton;
    /**
     * When false, the parent button stays hidden and subdirectories are not listed.
     */
    private boolean allowDirectories;
    
    /**
     * Opens with no excluded file; the next constructor supplies the other defaults.
     */
    public FileChooserDialog(Context context, ChooserMode mode, String title, String confirmText, String path, String defaultName) {
        this(context, mode, title, confirmText, path, defaultName, null);
    }
    
    /**
     * Uses no helper text, no preset name and a hidden cancel button, and allows directories.
     */
    public FileChooserDialog(Context context, ChooserMode mode, String title, String confirmText, String path, String defaultName, File excludedFile) {
        this(context, mode, title, "", confirmText, path, defaultName, excludedFile, null, false, null, true);
    }   
    
    public FileChooserDialog(Context context, ChooserMode mode, String title, String helperText, String confirmText, String path, String defaultName, File excludedFile, String presetName, boolean showCancel, String cancelText, boolean allowDirs) {
        super(context);
        
        // Must run before setHelperText and every findViewById below, since they look up views in
        // this layout.
        setContentView(R.layout.file_chooser);
        setTitle(title);
        setHelperText(helperText);
        
        this.mode = mode;
        this.defaultName = defaultName;
        this.items = new ArrayList();
        this.selectedItems = new ArrayList();
        this.adapter = new FileListAdapter(this);
        this.excludedFile = excludedFile;
        this.presetName = presetName;
        this.allowDirectories = allowDirs;
        
        RelativeLayout currentDirectoryContainer = (RelativeLayout)findViewById(R.id.current_directory_container);
        currentDirectoryView = (TextView)findViewById(R.id.current_directory);
        selectAllBox = (CheckBox)findViewById(R.id.select_all);
        selectAllBox.setOnCheckedChangeListener(new SelectAllListener(this));
        currentDirectoryContainer.setOnClickListener(new SelectAllToggleListener(this));
        parentButton = (ImageButton)findViewById(R.id.parent_directory);
        if(this.allowDirectories) {
            parentButton.setOnClickListener(new ParentDirectoryClickListener(this));
        } else {
            parentButton.setVisibility(View.GONE);
        }
        nameField = (EditText)findViewById(R.id.file_chooser_name);
        // setFilters replaces any filters declared in the layout, so FileNameInputFilter is the only
        // one.
        nameField.setFilters(new InputFilter[] { new FileNameInputFilter(this)});
        nameField.addTextChangedListener(new NameTextWatcher(this));
       
        
        deleteButton = (Button)findViewById(R.id.file_chooser_delete_button);
        deleteButton.setOnClickListener(new FileChooserDeleteClickListener(this));

        
        // Creates the start directory and any missing parents so that the final
        // changeDirectory(path) has a folder to list.
        File trepnDirectory = new File(path);
        trepnDirectory.mkdirs();
        
        ListView fileList = (ListView)findViewById(R.id.files);
        fileList.setAdapter(adapter);
        
        confirmButton = (Button)findViewById(R.id.file_chooser_button);
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        confirmButton.setOnClickListener(new ConfirmFileClickListener(this));
        
        cancelButton = (Button)findViewById(R.id.file_chooser_cancel_button);
        if (showCancel) {
            if (cancelText != null) {
                cancelButton.setText(cancelText);
            }
            cancelButton.setOnClickListener(new FileChooserDismissClickListener(this));
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        
        // The name field is only for typing a new file name, so it is shown in SAVE mode only.
        if (mode != ChooserMode.SAVE) {
            nameField.setVisibility(View.GONE);
        }
        
        // Runs last because it writes nameField, selectAllBox and parentButton, which must already
        // be assigned.
        changeDirectory(path);
    }
    
    /**
     * Asks before replacing an existing file. Yes passes that file to FileDeleteConfirmListener,
     * and No just cancels this prompt.
     */
    void showOverwriteConfirm(File toBeOverwritten) {
        AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder(getContext());
        builder.setMessage(getContext().getResources().getString(R.string.file_chooser_overwrite_prompt))
                        .setPositiveButton(android.R.string.yes, new FileDeleteConfirmListener(this, toBeOverwritten))
                        .setNegativeButton(android.R.string.no, new CancelClickListener(this));
        TrepnUtils.showDialog(builder.create());
	}

	/**
	 * The select-all box is cleared when nothing is selected, checked when everything is, and left
	 * alone for a partial selection. Any change of the box fires SelectAllListener, which sets
	 * every item to the new state.
	 */
	final void updateButtons() {
        if (selectedItems.isEmpty()) {
            selectAllBox.setChecked(false);
        } else if (selectedItems.size() == items.size()) {
            selectAllBox.setChecked(true);
        }

        deleteButton.setEnabled(!selectedItems.isEmpty());
        
        switch (mode) {
            case OPEN:
                // Opening needs exactly one selected entry.
                confirmButton.setEnabled(selectedItems.size() == 1);
                break;
            case SAVE:
                // Saving needs a valid typed name, at most one selected entry to overwrite, and a
                // writable current directory. Before any directory is listed, currentPath is null
                // and confirm stays off. For a mode other than these two, the button keeps its
                // state.
                String chosen = nameField.getText().toString();
                if (currentPath != null) {
                    confirmButton.setEnabled(TrepnUtils.isValidFileName(chosen) && selectedItems.size() <= 1 && new File(currentPath).canWrite());
                } else {
                    confirmButton.setEnabled(false);
                }
                break;
        }
    }
    
    /**
     * Falls back to the root directory string and stores it, so later calls return the same value.
     */
    final String getCurrentPath() {
        if (currentPath == null || currentPath.equals("")) {
            currentPath = getContext().getResources().getString(R.string.file_chooser_root_directory);
        }
        return currentPath;
    }
    
    /**
     * Stores "" for a null default name so the suffix checks in changeDirectory never see null.
     */
    final String getDefaultName() {
        if (defaultName == null) {
            defaultName = "";
        }
        return defaultName;
    }
    
    public FileChooserDialog setResultListener(FileChosenListener listener) {
        this.resultListener = listener;
        return this;
    }
    
    public FileChooserDialog setCancelListener(SimpleCallback listener) {
        cancelListener = listener;
        return this;
    }
    
    public void setHelperText(String helperText) {
    	TextView helperTextView = (TextView) findViewById(R.id.helper_text);
    	if (helperTextView != null) {
    		if (TrepnUtils.isNullOrEmpty(helperText)) {
    			helperTextView.setVisibility(View.GONE);
    		} else {
    			helperTextView.setText(helperText);
    		}
    	}
    }
    
    /**
     * Lists a directory; for a path to a file, it lists the file's folder and puts the file's name
     * in the name field. A path that is missing, not a directory or unreadable leaves the listing
     * and currentPath as they were, though the name field has already been reset.
     */
    public void changeDirectory(String path) {
        if (path == null) {
            path = getContext().getResources().getString(R.string.file_chooser_root_directory);
        }
        
        // A path to a file: list its directory and preset the file's name
        if (path.endsWith(getDefaultName())) {
            File file = new File(path);
            // Example with default name ".db": "/data/logs/run.db" lists "/data/logs" through this
            // recursive call, then sets the name field to "run.db".
            if (!file.getPath().equals(currentPath)) {
                changeDirectory(file.getParent());
            }
            nameField.setText(file.getName());
            return;
        } else {
        	// A directory path resets the name field to the preset name if one was given, and
        	// otherwise clears it.
        	if (presetName != null) {
        		nameField.setText(presetName);
        	} else {
        		nameField.setText("");
        	}
        }
        
        // The parent-directory marker string means one level up from the current path. At the
        // filesystem root getParent returns null, which is handled below.
        if (path.equals(getContext().getResources().getString(R.string.file_chooser_parent_directory))) {
            path = new File(getCurrentPath()).getParent();
        }

        // Null here comes from a root with no parent, so the root directory string is used
        // instead.
        if (path == null) {
            path = getContext().getResources().getString(R.string.file_chooser_root_directory);
        }
        
        File file = new File(path);
        if (file.exists() && file.isDirectory() && file.canRead()) {
            
            // Items and selection are reset only once the new directory is known to be readable.
            currentPath = file.getAbsolutePath();
            items.clear();
            selectedItems.clear();
            selectAllBox.setChecked(false);
            
            // The parent button shows only when the parent exists and is readable. Without
            // directory support it stays hidden, as the constructor left it.
            if(allowDirectories) {
                File parentDirectory = file.getParentFile();
                if (parentDirectory != null && parentDirectory.exists() && parentDirectory.isDirectory() && parentDirectory.canRead()) {
                    parentButton.setVisibility(View.VISIBLE);
                } else {
                    parentButton.setVisibility(View.GONE);
                }
            }       

            File[] files = file.listFiles();
            // Sorted by File's natural order, which compares path names.
            Arrays.sort(files);
            for (File f : files) {
                boolean isTrepnFile = f.getName().endsWith(getDefaultName());
                // Keeps directories (when allowed) and names ending in the default name, skipping
                // the excluded file. OPEN keeps only readable entries and SAVE only writable ones;
                // for example, in OPEN mode a matching file without read permission is left out.
                if (((f.isDirectory() && allowDirectories) || isTrepnFile) &&!f.equals(excludedFile)) {
                	if (mode == ChooserMode.OPEN && f.canRead()) {
                		items.add(new FileChooserItem(this, currentPath, f.getName(), isTrepnFile));
                	} else if (mode == ChooserMode.SAVE && f.canWrite()) {
                		items.add(new FileChooserItem(this, currentPath, f.getName(), isTrepnFile));
                	}
                }
            }

            // Buttons are recomputed after the listing is rebuilt and the selection emptied, then
            // the path label and list view refresh.
            updateButtons();
            currentDirectoryView.setText(currentPath);
            
            adapter.notifyDataSetChanged();
        }
    }

}

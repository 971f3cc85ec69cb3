/*
 * Callback that receives the file picked in the chooser dialog.
 */
package com.sysalix.trepn.userinterface.main;

import java.io.File;

public interface FileChosenListener {
    public void onFileChosen(File file);
}

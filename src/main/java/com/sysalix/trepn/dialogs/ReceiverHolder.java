package com.sysalix.trepn.dialogs;

/*
 * This is a static class that is filled once the
 * first time the singleton object is needed.
 */
class ReceiverHolder {
	/**
	 * Built the first time ReceiverHolder is touched; class initialization makes this one shared
	 * instance.
	 */
	public static final ErrorDialogManager instance = new ErrorDialogManager();
}

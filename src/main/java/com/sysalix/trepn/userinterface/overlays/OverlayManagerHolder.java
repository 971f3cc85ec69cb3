package com.sysalix.trepn.userinterface.overlays;

// Creation of singleton that is thread safe using the initialize on demand
// holder class.
class OverlayManagerHolder {
    /**
     * Created once, on the first getInstance call, when this class is initialized.
     */
    public static final OverlayManager overlayManager = new OverlayManager();
}

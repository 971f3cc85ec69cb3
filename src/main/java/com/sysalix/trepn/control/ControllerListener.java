/*
 * Callbacks that a component receives when a controller attaches to it or detaches from it.
 */
package com.sysalix.trepn.control;

public interface ControllerListener {

    void onAttach(TrepnController controller);

    void onDetach(TrepnController controller);

}

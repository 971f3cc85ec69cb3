/*
 * Creates the single SensorCollectionManager the first time getInstance uses this class.
 */
package com.sysalix.trepn.collection;

class SensorCollectionManagerHolder {
    public static final SensorCollectionManager INSTANCE = new SensorCollectionManager();
}

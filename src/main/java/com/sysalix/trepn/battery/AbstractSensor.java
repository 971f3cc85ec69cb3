/*
 * Turns one int reading into a time-stamped event and publishes it. A sample runs sample, update,
 * setValue, addValue, addEvent and then addSample. The file is read, and the value is stamped with
 * milliseconds since the SensorMonitor start. It is then wrapped in a RangedEvent, stored as
 * currentValue and handed to SensorManager. A subclass changes the path by overriding one link,
 * such as sample to skip the file or getFilePath to read elsewhere.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.sensors.SensorResponse;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A sensor sampled by the collection threads. By default each sample reads the first line of its
 * file as an int. Every value it produces is stamped with the time since the SensorMonitor
 * started and published through the SensorManager.
 */
public class AbstractSensor extends Sensor {

    /**
     * Null unless a constructor that takes a description was used; nothing in this class reads it.
     */
    private final String description;

    /**
     * The file readValue opens through getFilePath; null when a constructor without a path was
     * used.
     */
    private final String path;

    public AbstractSensor(int id, MetricType type, String name) {
        this(id, type, name, null, null, false);
    }

    public AbstractSensor(int id, MetricType type, String name, boolean hidden) {
        this(id, type, name, null, null, hidden);
    }

    public AbstractSensor(int id, MetricType type, String name, String description, String path) {
        this(id, type, name, description, path, false);
    }

    public AbstractSensor(int id, MetricType type, String name, String description, boolean hidden) {
        this(id, type, name, description, null, hidden);
    }

    /**
     * Every other constructor ends here, passing null for a missing description or path and false
     * for a missing hidden flag.
     */
    public AbstractSensor(int id, MetricType type, String name, String description, String path,
                          boolean hidden) {
        super(id, type, name, hidden);
        this.description = description;
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    /**
     * readValue goes through this method rather than the field, so a subclass that computes its
     * path need only override this.
     */
    public String getFilePath() {
        return path;
    }

    /**
     * Takes one sample; the collection threads call this.
     */
    public void sample() {
        update();
    }

    /**
     * Reports the value read from the file.
     */
    public void update() {
        setValue(readValue());
    }

    /**
     * The first line of the file as an int; 0 when the file cannot be read or parsed.
     */
    public int readValue() {
        int result = 0;
        RandomAccessFile inp = null;
        try {
            // Opened anew on every sample and closed in the finally block, so each read starts at
            // the beginning of the file and sees its current content.
            inp = new RandomAccessFile(getFilePath(), "r");
            String line = inp.readLine();
            if (line != null) {
                // trim drops surrounding spaces, so " 37 " gives 37. An empty first line, or text
                // such as "3.5", throws NumberFormatException and the result stays 0.
                result = Integer.parseInt(line.trim());
            }
        } catch (NumberFormatException e) {
        } catch (IOException e) {
        } finally {
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public void setValue(int value) {
        addValue(value);
    }

    public void recordValue(int value) {
        addValue(value);
    }

    /**
     * Reports the value now.
     */
    public void addValue(int value) {
        // Milliseconds since the monitor started: a start of 1000 and a current time of 3500 give
        // 2500.
        long time = System.currentTimeMillis() - SensorMonitor.getInstance().getStartTime();
        addEvent(new RangedEvent(time, value));
    }

    public void addEvent(RangedEvent event) {
        // currentValue is set before the event is published, so getValue already returns it by the
        // time publish is called.
        currentValue = event.getMinValue();
        addSample(event);
    }

    /**
     * Publishes the event as this sensor's response.
     */
    public void addSample(TimedEvent event) {
        // Every event leaves the sensor through this one call, whether it is a RangedEvent from
        // addEvent or another TimedEvent a subclass passes in.
        SensorManager.getInstance().publish(new SensorResponse(this, event));
    }

    public float getScaleFactor() {
        return 1.0f;
    }

    /**
     * True for sensors that report per-app statistics.
     */
    public boolean isAvailable() {
        return false;
    }

    public boolean isGpuAvailable() {
        return false;
    }

    /**
     * Only these sensors are queued on every pass of the collection thread.
     */
    public boolean isAlwaysSample() {
        return true;
    }

    /**
     * True for sensors whose value is set from outside (broadcasts, listeners) and reported on
     * each sample; those are ChangeTrackedSamplers.
     */
    public boolean supportsDelta() {
        return false;
    }

    public boolean isLowPriority() {
        return false;
    }

    /**
     * True for sensors whose value sums over all cores.
     */
    public boolean isCumulative() {
        return false;
    }
}

/*
 * Reads one integer from its file on each update and reports it divided by 1000, multiplied by the
 * voltage in power mode, and always counts as a delta sensor.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ScaledFileSource extends AbstractSensor {

  public ScaledFileSource(int sensorId, MetricType type, String name, String units, String file)
  {
    super(sensorId, type, name, units, file);
  }

  @Override
  public void update() {
    int value = 0;
    RandomAccessFile inp = null;
    try {
      inp = new RandomAccessFile(getFilePath(), "r");
      // Integer division truncates, so 1234567 gives 1234. An unreadable file or a non-numeric
      // line leaves value at 0.
      value = Integer.parseInt(inp.readLine()) / 1000;
    }
    catch (NumberFormatException e)
    {
    }
    catch (IOException e) {
    } finally {
      if (inp != null) try { inp.close(); } catch (IOException e) {
      }
    }
    if (isPowerMode()) {
      setValue((int)(value * getVoltage()));
    } else
      setValue(value);
  }

  @Override
  public boolean isDelta()
  {
    return true;
  }
}

/*
 * Feeds SensorStatistics timed samples and checks the recent value, the average, the maximum and
 * the energy estimate.
 */
package com.sysalix.trepn.data.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The figures of the statistics screen: "Now", the average of every sample, the energy estimate. */
@RunWith(RobolectricTestRunner.class)
public class SensorStatisticsTest {

   @Test
   public void nowIsTheLatestSampleAndTheAverageCoversEverySample() {
      SensorStatistics load = new SensorStatistics(117, "CPU Load", MetricType.CPU_LOAD, true);
      for (int i = 1; i <= 7; i++) {
         // Samples 10, 20 … 70 at 1000 ms steps. For a load sensor the recent value is the latest
         // sample. The average of all seven is 40 and the maximum is 70.
         load.addSample(1000 * i, 10 * i);
         assertEquals(10 * i, load.getRecentValue(), 0);
      }
      assertEquals(40, load.getAverage(), 1e-9);
      assertEquals(70, load.getMaxValue(), 0);
   }

   @Test
   public void electricalNowAveragesTheLastFiveAndEnergySpansTheRun() {
      SensorStatistics power = new SensorStatistics(120, "Battery Power", MetricType.POWER, true);
      for (int i = 1; i <= 7; i++) {
         // Samples 100 … 700, one every 600000 ms. For power, the recent value is the mean of the
         // last five samples, 300 … 700, which gives 500. Energy uses the mean of all seven, 400,
         // over the 3600000 ms from first to last sample.
         power.addSample(600000L * i, 100 * i);
      }
      assertEquals(500, power.getRecentValue(), 1e-9);
      assertEquals(400 * 3600000.0 / 3.6E06, power.getEstimatedEnergy(), 1e-9);

      // A sensor first seen 35 days into a run, past the int range of milliseconds.
      SensorStatistics late = new SensorStatistics(120, "Battery Power", MetricType.POWER, true);
      // Both times exceed the int range. The 3600000 ms gap at 100 gives 100 × 3600000 / 3.6E06 =
      // 100, which only holds if the times are kept as long.
      late.addSample(3000000000L, 100);
      late.addSample(3003600000L, 100);
      assertEquals(100, late.getEstimatedEnergy(), 1e-9);
   }
}

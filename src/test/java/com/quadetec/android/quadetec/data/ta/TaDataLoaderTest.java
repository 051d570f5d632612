package com.quadetec.android.quadetec.data.ta;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * calculateSignal: today's KD from the close and the 8-day range, compared with yesterday's K and
 * D: 0 for a golden cross, 1 for a dead cross, 2 for none.
 */
@RunWith(RobolectricTestRunner.class)
public class TaDataLoaderTest {

    private final TaDataLoader loader = new TaDataLoader(RuntimeEnvironment.getApplication(), null);

    @Test
    public void goldenCrossWhenKRisesThroughD() {
        // close at the top of the range: RSV 100, K = 100/3 + 2*20/3 = 46.7, D = 46.7/3 + 2*30/3 = 35.6
        assertEquals(0, loader.calculateSignal(12f, 12f, 8f, 20f, 30f));
    }

    @Test
    public void deadCrossWhenKFallsThroughD() {
        // close at the bottom: RSV 0, K = 2*80/3 = 53.3, D = 53.3/3 + 2*70/3 = 64.4
        assertEquals(1, loader.calculateSignal(8f, 12f, 8f, 80f, 70f));
    }

    @Test
    public void noCrossWhenKStaysAboveD() {
        assertEquals(2, loader.calculateSignal(12f, 12f, 8f, 60f, 40f));
    }

    @Test
    public void closeOutsideTheRangeWidensIt() {
        // close 14 above the 8-day high 12 becomes the new high, so RSV is 100 (not 150):
        // K = 100/3 + 2*50/3 = 66.7 stays under D = 66.7/3 + 2*70/3 = 68.9, no cross
        assertEquals(2, loader.calculateSignal(14f, 12f, 8f, 50f, 70f));
    }
}

package com.quadetec.android.quadetec.data.ta;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The query/tadata reply parsed into one value map per security, keyed "symbol:ident_code", and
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

    @Test
    public void replyIsParsedIntoOneMapPerSecurity() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ta_data_get_down><code>200</code>"
                + "<message>success</message><ta_data_results>"
                + "<ta_data_result><security><ident_code>TW</ident_code><symbol>2330</symbol><type_id>1</type_id></security>"
                + "<tas><ta><ta_name>MAX8(D1HIGH)</ta_name><data>612.5</data></ta>"
                + "<ta><ta_name>D1KD_K9</ta_name><data>45.678</data></ta></tas></ta_data_result>"
                + "<ta_data_result><security><ident_code>US</ident_code><symbol>AAPL</symbol><type_id>1</type_id></security>"
                + "<tas><ta><ta_name>MAX8(D1HIGH)</ta_name><data>199</data></ta></tas></ta_data_result>"
                + "</ta_data_results></ta_data_get_down>";
        final HashMap<String, HashMap<String, Object>> got = new HashMap<>();
        final int[] code = {-1};
        TaDataLoader parser = new TaDataLoader(RuntimeEnvironment.getApplication(), (results, resultCode) -> {
            got.putAll(results);
            code[0] = resultCode;
        });
        parser.parseResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals(1, code[0]);
        assertEquals(612.5f, (Float) got.get("2330:TW").get("MAX8(D1HIGH)"), 0.001f);
        // values are cut to two decimals, not rounded
        assertEquals(45.67f, (Float) got.get("2330:TW").get("D1KD_K9"), 0.001f);
        assertEquals(199f, (Float) got.get("AAPL:US").get("MAX8(D1HIGH)"), 0.001f);
        assertEquals(null, got.get("AAPL:US").get("D1KD_K9"));
    }
}

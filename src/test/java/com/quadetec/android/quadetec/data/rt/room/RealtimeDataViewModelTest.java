package com.quadetec.android.quadetec.data.rt.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Judge snapshots: saved through the repository into the Room database "realtime-db" and read
 * back by the view model as LiveData for the ids it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeDataViewModelTest {

    /** Waits for a non-empty list: the save runs on the database's own executor. */
    private static <T> List<T> await(LiveData<List<T>> data) throws InterruptedException {
        data.observeForever(value -> { });
        for (int i = 0; i < 250 && (data.getValue() == null || data.getValue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return data.getValue();
    }

    @Test
    public void savedSnapshotsComeBackForTheRequestedIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RealtimeRepository repository = RealtimeRepository.fromContext(app);
        repository.saveJudgeRisk(Arrays.asList(
                new JudgeRiskSnapshot("2330:TW", 33000, 1.5f, 1.8f, 120f, 80f, 150f, null),
                new JudgeRiskSnapshot("AAPL:US", 33000, 6.1f, null, 199f, 164f, 199f, 20f)));

        RealtimeDataViewModel model = new RealtimeDataViewModel(app);
        model.setIds(new String[] {"2330:TW"});
        List<JudgeRiskSnapshot> rows = await(model.getJudgeRiskSnapshots());

        assertNotNull(rows);
        assertEquals(1, rows.size());
        JudgeRiskSnapshot row = rows.get(0);
        assertEquals("2330:TW", row.getId());
        assertEquals(33000, row.getDate());
        assertEquals(120f, row.getHigh52Week(), 0f);
        // a NULL column reads back as NaN through the primitive getter
        assertEquals(Float.NaN, row.getLow8Year(), 0f);
    }
}

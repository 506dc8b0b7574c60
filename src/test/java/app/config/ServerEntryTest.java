/*
 * Builds a ServerEntry from JSON with Gson, writes it to an Android Parcel and reads it back
 * through CREATOR. The two integer lists and the dark icon string must survive the round trip
 * unchanged.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerEntryTest {
    @Test
    public void mobileAndBandwidthListsSurviveAParcel() {
        ServerEntry entry = new Gson().fromJson("{\"mobile\":[1,2],\"bandwidth\":[30],\"iconDark\":\"d\"}",
                ServerEntry.class);
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required; reading from the write position would find no data.
        parcel.setDataPosition(0);
        ServerEntry back = ServerEntry.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after createFromParcel has read everything it needs.
        parcel.recycle();

        assertEquals(List.of(1, 2), back.getMobile());
        assertEquals(List.of(30), back.getBandwidth());
        assertEquals("d", back.getIconDark());
    }
}

/*
 * Pushes a config map into the shared RemoteConfig singleton and checks the fallback rules of
 * getValueOrDefault. A stored list comes back as stored. A list holding only an empty string, an
 * empty list and an absent key each yield a one-element list of the default.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Test
    public void aMissingOrEmptyAdConfigFallsBackToTheDefault() {
        Map<String, java.util.List<String>> config = new HashMap<>();
        config.put("set", Arrays.asList("unit-a", "unit-b"));
        config.put("blank", Collections.singletonList(""));
        config.put("none", Collections.emptyList());
        RemoteConfig.getInstance().updateConfig(config);

        assertEquals(Arrays.asList("unit-a", "unit-b"), RemoteConfig.getInstance().getValueOrDefault("set", "def"));
        assertEquals(Collections.singletonList("def"), RemoteConfig.getInstance().getValueOrDefault("blank", "def"));
        assertEquals(Collections.singletonList("def"), RemoteConfig.getInstance().getValueOrDefault("none", "def"));
        assertEquals(Collections.singletonList("def"), RemoteConfig.getInstance().getValueOrDefault("missing", "def"));
        // getValues takes no default, so an absent key returns a one-element list holding an empty
        // string, not an empty list.
        assertEquals(Collections.singletonList(""), RemoteConfig.getInstance().getValues("missing"));
    }
}

package uz.alojon.planshet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IlovaTest {
    @Test
    public void joriyIsTheManifestVersionCode() {
        assertEquals(1L, new Engine().call("ilova", "joriy"));
    }
}

package pl.valsaro.net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.valsaro.utils.MD5;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AbstractHttpUtilsTest {

    /** Expected values from an independent MD5 (Python hashlib), lowercase hex of UTF-8 bytes. */
    @Test
    public void checksumIsTheMd5OfGuidIdAndPasswordHash() {
        String hash = MD5.get("demo123");
        assertEquals("62cc2d8b4bf2d8728120d052163a77df", hash);
        HttpUtils login = new HttpUtils("demo", hash);
        assertEquals("6e2128c3bcee47f67ce5c4036055dd0d",
                login.getChecksum("0f8fad5b-d9cb-469f-a165-70867728950e", "demo", hash));
        // After login the id is the numeric user id; leading zero bytes stay in the 32 digits.
        assertEquals("00ab3581944d81594e8063b22860d172", login.getChecksum("guid195", "501", hash));
        assertEquals("930b9b78f35b80ccb414cd7486bb4cdb", MD5.get("zażółć gęślą jaźń"));
    }
}

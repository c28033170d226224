/*
 * Checks that readLayout lets a failure reach the caller when given a plain Object, which has no
 * fields to read.
 */
package app.boot;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutReaderTest {

    @Test
    public void withoutAFieldNameTheExceptionReachesTheCaller() {
        // Any Exception subtype passes; the exact type is not pinned.
        assertThrows(Exception.class, () -> LayoutReader.readLayout(new Object()));
    }
}

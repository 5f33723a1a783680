/*
 * Checks that Accessor.getInstance picks ModernAccessor on this JVM and that makeAccessible lets
 * reflection read a private static field. Before the call, Field.get throws
 * IllegalAccessException; after it, the INSTANCE field yields the accessor itself.
 */
package app.reflect;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accessor on this JVM (9+): ModernAccessor, which opens a private field for reading. */
@RunWith(RobolectricTestRunner.class)
public class AccessorTest {

    @Test
    public void modernAccessorOpensPrivateField() throws Exception {
        Accessor accessor = Accessor.getInstance();
        assertTrue(accessor instanceof ModernAccessor);
        Field field = Accessor.class.getDeclaredField("INSTANCE");
        assertThrows(IllegalAccessException.class, () -> field.get(null));
        accessor.makeAccessible(field);
        assertSame(accessor, field.get(null));
    }
}

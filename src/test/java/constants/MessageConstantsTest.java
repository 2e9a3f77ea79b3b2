/*
 * Checks, once the constants are initialised, that every static int field of four id tables holds
 * a nonzero value that no other such field holds, naming the field in any failure.
 */
package constants;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MessageConstantsTest {
    /** Menus tell commands apart by these ids, so every field of the four tables needs its own number. */
    @Test
    public void everyIdOfTheTablesGetsItsOwnNumber() throws Exception {
        // Runs before any field is read, so the values checked are the ones present after
        // initialisation.
        MessageConstants.initConstants();
        Map<Integer, String> seen = new HashMap<>();
        for (Class<?> table : new Class<?>[] { app.core.StringIds.class, dimension.DimensionIds.class,
                config.ConfigIds.class, status.StatusCodes.class }) {
            for (Field f : table.getDeclaredFields()) {
                // Instance fields and statics of other types are skipped; only static ints count
                // as ids.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class)
                    continue;
                String name = table.getSimpleName() + "." + f.getName();
                int id = f.getInt(null);
                assertTrue(name + " is unnumbered", id != 0);
                // put returns the name already stored under this id, so a non-null result names
                // the earlier field that shares it.
                assertNull(name + " shares " + id, seen.put(id, name));
            }
        }
    }
}

/*
 * Reflects over every nested class of R and checks each field against the app's resources: the
 * type name must equal the nested class's name, and the entry name the field's name. The total is
 * pinned to a fixed sum, so adding or removing any resource fails until that sum is changed.
 */
package jp.co.cybevel.regionselect;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Every field of R names a compiled resource of its type and name, under the same number. */
    @Test
    public void everyFieldOfRIsACompiledResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // Fields are static, so no instance is passed; getInt throws for a field that is
                // not an int.
                int id = field.getInt(null);
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(field.getName(), res.getResourceEntryName(id));
                count++;
            }
        }
        assertEquals(162 + 13 + 4 + 5 + 14 + 92, count);
    }
}

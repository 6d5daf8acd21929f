/*
 * Uses reflection to read the nested classes of three R classes. For each static int field it
 * checks that the id resolves in the app's resources, with the nested class's name as the resource
 * type and the field's name as the entry. It then checks the total number of fields, so an added
 * or removed field fails the test.
 */
package com.fd036.lidl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Every id of the three hand-written R classes names a resource of the same type and name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandWrittenRTest {

    @Test
    public void handWrittenIdsResolveToTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> r : new Class<?>[] {com.zenvaza.basecomm.R.class, com.zenvaza.messageplugin.R.class,
                com.zenvaza.baseadpter.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    // Fields that are not static ints, such as int[] styleable arrays, are skipped
                    // and not counted.
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                        continue;
                    }
                    int id = field.getInt(null);
                    String where = r.getName() + "." + type.getSimpleName() + "." + field.getName();
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    // Entry names may contain dots, which R fields write as underscores; the
                    // replace lets an entry a.b match a field a_b.
                    assertEquals(where, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                    checked++;
                }
            }
        }
        // Fixed total over all three classes: any change in the number of checked fields needs
        // this number changed.
        assertEquals(267, checked);
    }
}

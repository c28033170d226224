/*
 * Reads a possibly private field by walking from the object's runtime class up through its
 * superclasses, returning the first declaration that matches.
 */
package app.boot;

import java.lang.reflect.Field;

public class ReflectionUtil {

    /**
     * The value of the named field, declared on the holder's class or a superclass.
     */
    public static Object getField(Object holder, String name) throws Exception {
        // A null holder fails here with NullPointerException.
        for (Class<?> c = holder.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // The nearest declaration wins, so a subclass field hides a same-named superclass
                // field.
                field.setAccessible(true);
                return field.get(holder);
            } catch (NoSuchFieldException e) {
                // Not declared here; try the superclass.
            }
        }
        throw new NoSuchFieldException(name);
    }
}

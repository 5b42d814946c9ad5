/*
 * Copies field values from one object to another by reflection. copyProperties walks the source
 * class and each superclass below Object. For every non-static, non-final field it asks findField
 * for a field of the same name anywhere in the target's hierarchy, and sets it when the target
 * field's declared type can hold the source field's type. Null values are copied too, so copying a
 * newly constructed object over another resets its fields to their defaults.
 */
package com.welledex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 对象属性复制
 */
public class BeanUtil {

    /**
     * 把from的每个字段（含父类的，静态和final的除外）复制到to中同名且类型相容的字段，null值也复制。
     * from或to为null时什么也不做。
     */
    public static void copyProperties(Object from, Object to) {
        if (from == null || to == null) {
            return;
        }
        // The walk stops at Object, so Object's own fields are never read; a subclass's fields are
        // visited before those of its superclasses.
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field fromField : c.getDeclaredFields()) {
                int modifiers = fromField.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                Field toField = findField(to.getClass(), fromField.getName());
                // isAssignableFrom compares declared types, not values: an int source goes into an
                // int field but not into an Integer or long one, while a String goes into an
                // Object field.
                if (toField == null || Modifier.isStatic(toField.getModifiers()) || Modifier.isFinal(toField.getModifiers())
                        || !toField.getType().isAssignableFrom(fromField.getType())) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be read and written; an
                    // IllegalAccessException is only logged, and the remaining fields are still
                    // copied.
                    fromField.setAccessible(true);
                    toField.setAccessible(true);
                    toField.set(to, fromField.get(from));
                } catch (IllegalAccessException e) {
                    LogUtil.ex(e);
                }
            }
        }
    }

    private static Field findField(Class<?> c, String name) {
        // Tries the class first and then each superclass, so a field declared lower down hides one
        // of the same name further up; fields of Object are never returned.
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // 到父类中找
            }
        }
        return null;
    }
}

/*
 * Turns reflection failures into ReflectionException, so callers loading optional adapters handle
 * one checked type.
 */
package com.pridalio.android.gamebase.base;

/**
 * Loads optional adapter classes by name.
 */
public final class ClassUtil {
    private ClassUtil() {
    }

    public static Class<?> getClassForName(String className) throws ReflectionException {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new ReflectionException("Class not found: " + className, e);
        }
    }

    /**
     * New instance through the public no-arg constructor.
     */
    public static Object newInstanceForName(String className) throws ReflectionException {
        Class<?> clazz = getClassForName(className);
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ReflectionException("Cannot instantiate " + className, e);
        }
    }
}

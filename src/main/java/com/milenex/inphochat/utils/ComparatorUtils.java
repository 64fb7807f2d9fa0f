/*
 * Uses reflection to build a difference object between two instances of the same class, and to
 * read or write fields by name, searching up through superclasses.
 */
package com.milenex.inphochat.utils;

import java.lang.reflect.Field;

public class ComparatorUtils {

    /**
     * Objects of different classes throw ClassCastException first. Otherwise each field declared
     * directly on object1's class is written into a new tClass instance: null where both values
     * are equal, and object2's value where they differ or object1's is null. Where only object2's
     * value is null, the result keeps its default. Example: name a/a and age 3/4 give name null
     * and age 4. Matching primitive fields cannot be set to null, so they keep their default.
     * Exceptions are printed, and the partly filled or null result is returned.
     */
    public static <T> Object executeComparator(Object object1, Object object2, Class<T> tClass) {
        if(!object1.getClass().equals(object2.getClass())) {
            throw new ClassCastException("Class is not same from object1 and object2");
        }
        Object object = null;
        try {
            object = tClass.newInstance();
            Field[] object1Field = object1.getClass().getDeclaredFields();
            Field[] object2Field = object2.getClass().getDeclaredFields();

            for(int i = 0; i < object1Field.length; i++) {
                object1Field[i].setAccessible(true);
                object2Field[i].setAccessible(true);
                Object data1 = object1Field[i].get(object1);
                Object data2 = object1Field[i].get(object2);
                if(data1 != null && data2 != null) {
                    if (data1.equals(data2))
                        set(object, object1Field[i].getName(),null);
                    else {
                        set(object, object1Field[i].getName(), data2);
                    }
                } else if(data1 == null) {
                    set(object, object1Field[i].getName(), data2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    //set
    public static boolean set(Object object, String fieldName, Object fieldValue) {
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, fieldValue);
                return true;
            }
            catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
            catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    //get
    public static <E> E get(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (E) field.get(object);
            }
            catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
            catch (Exception e) {

                break;
            }
        }

        return null;
    }
}

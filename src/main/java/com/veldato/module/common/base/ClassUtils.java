package com.veldato.module.common.base;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * Finds the app's classes by name.
 */
public class ClassUtils {

    /**
     * Creates one instance of every concrete class in the app's dex under the package prefix that
     * implements the interface. Where the dex can't be read, none is found.
     */
    public static <T> List<T> getObjectsWithInterface(Context context, Class<T> type, String packagePrefix) {
        List<T> objects = new ArrayList<>();
        try {
            DexFile dexFile = new DexFile(context.getPackageCodePath());
            Enumeration<String> names = dexFile.entries();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                if (!name.startsWith(packagePrefix)) {
                    continue;
                }
                Class<?> found = Class.forName(name);
                if (type.isAssignableFrom(found) && !found.isInterface() && !Modifier.isAbstract(found.getModifiers())) {
                    objects.add(type.cast(found.newInstance()));
                }
            }
        } catch (Exception e) {
            Log.w("ClassUtils", "no classes read: " + e);
        }
        return objects;
    }
}

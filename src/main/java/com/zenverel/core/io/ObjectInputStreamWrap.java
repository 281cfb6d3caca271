package com.zenverel.core.io;

import com.zenverel.core.CoreData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * An ObjectInputStream that finds the classes of the stream through the classes it is given and the classes
 * registered with {@link CoreData#registerSerializable(Class)}, and through their class loaders. On Android the
 * plain ObjectInputStream may look in the boot class loader and miss the app's classes.
 */
public class ObjectInputStreamWrap extends ObjectInputStream {

    private final List<Class<?>> knownClasses = new ArrayList<>();

    public ObjectInputStreamWrap(InputStream in, Class<?>... classes) throws IOException {
        super(in);
        if (classes != null) {
            for (Class<?> clazz : classes) {
                if (clazz != null) {
                    knownClasses.add(clazz);
                }
            }
        }
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        for (Class<?> clazz : knownClasses) {
            if (clazz.getName().equals(name)) {
                return clazz;
            }
        }
        Class<?> registered = CoreData.findSerializable(name);
        if (registered != null) {
            return registered;
        }
        List<ClassLoader> loaders = new ArrayList<>();
        for (Class<?> clazz : knownClasses) {
            addLoader(loaders, clazz.getClassLoader());
        }
        addLoader(loaders, CoreData.class.getClassLoader());
        addLoader(loaders, Thread.currentThread().getContextClassLoader());
        for (ClassLoader loader : loaders) {
            try {
                return Class.forName(name, false, loader);
            } catch (ClassNotFoundException ignored) {
                // try the next loader
            }
        }
        return super.resolveClass(desc);
    }

    private static void addLoader(List<ClassLoader> loaders, ClassLoader loader) {
        if (loader != null && !loaders.contains(loader)) {
            loaders.add(loader);
        }
    }
}

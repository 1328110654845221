package org.appwork.storage.config;

import java.beans.Introspector;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.logging.Level;

import org.appwork.storage.JSonStorage;
import org.appwork.utils.Application;
import org.appwork.utils.IO;
import org.appwork.utils.logging.Log;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Replacement for the maker's settings storage. Getters give the stored value, else the
 * interface's default, else 0/false/null; setters store and write the file at once.
 */
public class StorageHandler<T extends ConfigInterface> implements InvocationHandler {

    private final File       file;
    private final ObjectNode values;

    public StorageHandler(final String path) {
        file = Application.getResource(path + ".json");
        ObjectNode read = null;
        try {
            if (file.isFile()) {
                read = (ObjectNode) JSonStorage.MAPPER.readTree(file);
            }
        } catch (final Exception e) {
            Log.exception(Level.WARNING, e);
        }
        values = read != null ? read : JSonStorage.MAPPER.createObjectNode();
    }

    @Override
    public synchronized Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        final String name = method.getName();
        if (method.getDeclaringClass() == Object.class) { return method.invoke(this, args); }
        if (name.equals("_getStorageHandler")) { return this; }
        if (name.startsWith("set") && args != null && args.length == 1) {
            values.set(Introspector.decapitalize(name.substring(3)), JSonStorage.MAPPER.valueToTree(args[0]));
            write();
            return null;
        }
        final String key = Introspector.decapitalize(name.substring(name.startsWith("is") ? 2 : 3));
        if (values.hasNonNull(key)) { return JSonStorage.MAPPER.convertValue(values.get(key), JSonStorage.MAPPER.constructType(method.getGenericReturnType())); }
        if (method.isDefault()) { return InvocationHandler.invokeDefault(proxy, method, args); }
        final Class<?> type = method.getReturnType();
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    public synchronized void write() {
        try {
            IO.secureWrite(file, JSonStorage.MAPPER.writerWithDefaultPrettyPrinter().writeValueAsBytes(values));
        } catch (final Exception e) {
            Log.exception(Level.WARNING, e);
        }
    }
}

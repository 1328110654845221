package org.appwork.storage;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.appwork.utils.Application;
import org.appwork.utils.logging.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Replacement for the maker's JSON storage, handing the JSON to Jackson. */
public class JSonStorage {

    public static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The JSON file under the application root read as def's type; def when missing or unreadable. */
    @SuppressWarnings("unchecked")
    public static <E> E restoreFromFile(final String relPath, final E def) {
        final File file = Application.getResource(relPath);
        if (def == null || !file.isFile()) { return def; }
        try {
            return (E) MAPPER.readValue(file, def.getClass());
        } catch (final IOException e) {
            Log.exception(Level.WARNING, e);
            return def;
        }
    }

    public static <T> T restoreFromString(final String json, final TypeRef<T> type) throws IOException {
        return MAPPER.readValue(json, MAPPER.constructType(type.getType()));
    }
}

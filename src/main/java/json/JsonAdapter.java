/*
 * Base for converters between objects and Gson JSON streams, with subclasses supplying read and
 * write. toJsonTree reuses write against an in-memory tree writer to build a JsonElement. nullSafe
 * wraps an adapter so that JSON null and Java null map to each other without reaching the
 * subclass.
 */
package json;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class JsonAdapter {
    public abstract Object read(JsonReader reader) throws IOException;

    public abstract void write(JsonWriter writer, Object value) throws IOException;

    public final JsonElement toJsonTree(Object value) {
        try {
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            write(treeWriter, value);
            return treeWriter.get();
        } catch (IOException e) {
            // Rethrown as the unchecked JsonIOException so toJsonTree needs no throws clause.
            throw new JsonIOException(e);
        }
    }

    public final JsonAdapter nullSafe() {
        return new JsonAdapter() {
            @Override // json.JsonAdapter
            public Object read(JsonReader reader) throws IOException {
                // Peeking does not consume, so a non-null value is left whole for the wrapped
                // adapter, while a null is consumed below so the stream moves past it.
                if (reader.peek() != JsonToken.NULL) {
                    return JsonAdapter.this.read(reader);
                }
                reader.nextNull();
                return null;
            }

            @Override // json.JsonAdapter
            public void write(JsonWriter writer, Object value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                } else {
                    JsonAdapter.this.write(writer, value);
                }
            }
        };
    }
}

/*
 * Reads a file export command's raw arguments, which must be one JSON object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ExportArgs {
    // With allowMissing, absent arguments read as none; otherwise they are an invalid request.
    public static Map<String, Object> parse(String rawArgs, boolean allowMissing) throws FileExportException {
        Map<String, Object> args = new LinkedHashMap<>();
        if (rawArgs == null) {
            if (allowMissing) {
                return args;
            }
            throw new FileExportException();
        }
        try {
            JSONTokener tokener = new JSONTokener(rawArgs);
            Object value = tokener.nextValue();
            // Anything but whitespace after the value means the text is not one object: new
            // JSONObject(text) would read the first value and ignore the rest.
            if (!(value instanceof JSONObject) || tokener.nextClean() != '\0') {
                throw new FileExportException();
            }
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                args.put(key, object.get(key));
            }
        } catch (JSONException e) {
            throw new FileExportException();
        }
        return args;
    }

    public static void unexpectedArguments() throws FileExportException {
        throw new FileExportException();
    }
}

/*
 * Stand-in for the outside property-file library that the app reads and writes build.prop,
 * 4ext.prop and theme props with: plain "key=value" lines, values kept verbatim (quotes, '=' and
 * ':' included), keys in file order, comment lines skipped.
 */
package lib.config.props.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PropertyStore {
    private final LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();

    public PropertyStore() {
    }

    public PropertyStore(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            load(in);
        } finally {
            in.close();
        }
    }

    public void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            int split = line.indexOf('=');
            if (line.length() == 0 || line.startsWith("#") || split <= 0)
                continue;
            entries.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
        }
    }

    public void save(String path) throws IOException {
        FileWriter out = new FileWriter(path);
        try {
            for (String key : entries.keySet())
                out.write(key + "=" + entries.get(key) + "\n");
        } finally {
            out.close();
        }
    }

    public String getProperty(String key) {
        return entries.get(key);
    }

    public void setProperty(String key, String value) {
        entries.put(key, value);
    }

    public boolean hasKey(String key) {
        return entries.containsKey(key);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    // iterates over a snapshot, so that keys may be removed inside the loop
    public Iterator<String> keys() {
        return new ArrayList<String>(entries.keySet()).iterator();
    }
}

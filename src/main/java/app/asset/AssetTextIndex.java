/*
 * Loads a text asset into a map from key to string arrays during construction, with subclasses
 * naming the asset through assetName(). When the constructor returns, entries holds the whole
 * file, or after a read error only the lines read before it.
 */
package app.asset;

import android.content.Context;

import app.dictionary.MappedDictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class AssetTextIndex extends MappedDictionary {
    public final Context context;
    public final Map<String, String[]> entries;

    public AssetTextIndex(Context context) {
        this.context = context.getApplicationContext();
        entries = new HashMap<String, String[]>();
        // assetName() runs here, inside the base constructor, so a subclass implementation must
        // not rely on its own fields.
        load();
    }

    private void load() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName())));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line: apostrophe-separated values, whitespace, then the key
                String[] rw = line.split("\\s+");
                // Only lines that split into exactly two tokens are kept, and a later duplicate
                // key replaces the earlier one. Example: "x'y k" maps k to [x, y].
                if ((rw != null) && (rw.length == 2)) {
                    entries.put(rw[1], rw[0].split("'"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Map<String, String[]> getEntries() {
        return entries;
    }

    public abstract String assetName();
}

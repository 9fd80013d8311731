/*
 * Loads lists of Filter objects from three JSON asset files: backgrounds, hair colours and skin
 * colours. Each public getter first looks in a per-instance HashMap keyed by asset file name. On a
 * miss it calls loadFromAssets, which parses every array element with FilterParser and stores the
 * finished list in that map before returning it. AssetNames is a stateless helper whose static
 * methods return the current static file names. selectByLayout builds its picks on
 * getHairColorItems.
 */
package com.syviza.teleport.filter;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.syviza.teleport.filters.Filter;
import com.syviza.teleport.filters.FilterParser;
import com.syviza.teleport.util.misc.ListShuffleKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundRepository {

    /**
     * Single holder used only so that file-name lookups go through the AssetNames static helpers;
     * the static initializer creates it after the three names are set.
     */
    public static final BackgroundRepository.AssetNames assetNames;
    /**
     * Asset file names, relative to the assets root; the same strings serve as keys into the cache
     * map.
     */
    private static String backgroundFileName;
    private static String hairColorFileName;
    private static String skinColorFileName;

    private final Resources resources;
    private final String packageName;
    /**
     * Keyed by asset file name; entries are only ever added, so once a file has loaded, later
     * getters for it return the stored list instead of reading the asset again.
     */
    private final HashMap<String, List<Filter>> cache;

    static {
        backgroundFileName = "bg.json";
        hairColorFileName = "haircolor_bg.json";
        skinColorFileName = "skincolor_bg.json";
        assetNames = new BackgroundRepository.AssetNames(null);
    }

    public BackgroundRepository(Resources resources, String packageName) {
        super();
        this.resources = resources;
        this.packageName = packageName;
        this.cache = new HashMap<>();
    }

    public static final String getBackgroundFileName() {
        return backgroundFileName;
    }

    public static final String getHairColorFileName() {
        return hairColorFileName;
    }

    public static final String getSkinColorFileName() {
        return skinColorFileName;
    }

    /**
     * Same file and cache entry as getBackgroundItems, so both return the same list object once it
     * is cached.
     */
    public final List<Filter> getBackgroundList() {
        Object items;
        if (this.cache.containsKey(AssetNames.backgroundFileOf(BackgroundRepository.assetNames))) {
            items = this.cache.get(AssetNames.backgroundFileOf(BackgroundRepository.assetNames));
            // loadFromAssets only stores a newly built, non-null list, so this check does not fire
            // for entries it created.
            if (items == null) {
                Intrinsics.throwNpe();
            }
        } else {
            items = this.loadFromAssets(AssetNames.backgroundFileOf(BackgroundRepository.assetNames));
        }

        return (List<Filter>) items;
    }

    public final List<Filter> getBackgroundItems() {
        Object items;
        if (this.cache.containsKey(AssetNames.backgroundFileOf(BackgroundRepository.assetNames))) {
            items = this.cache.get(AssetNames.backgroundFileOf(BackgroundRepository.assetNames));
            if (items == null) {
                Intrinsics.throwNpe();
            }
        } else {
            items = this.loadFromAssets(AssetNames.backgroundFileOf(BackgroundRepository.assetNames));
        }

        return (List<Filter>) items;
    }

    public final List<Filter> getHairColorItems() {
        Object items;
        if (this.cache.containsKey(AssetNames.hairColorFileOf(BackgroundRepository.assetNames))) {
            items = this.cache.get(AssetNames.hairColorFileOf(BackgroundRepository.assetNames));
            if (items == null) {
                Intrinsics.throwNpe();
            }
        } else {
            items = this.loadFromAssets(AssetNames.hairColorFileOf(BackgroundRepository.assetNames));
        }

        return (List<Filter>) items;
    }

    public final List<Filter> getSkinColorItems() {
        Object items;
        if (this.cache.containsKey(AssetNames.skinColorFileOf(BackgroundRepository.assetNames))) {
            items = this.cache.get(AssetNames.skinColorFileOf(BackgroundRepository.assetNames));
            if (items == null) {
                Intrinsics.throwNpe();
            }
        } else {
            items = this.loadFromAssets(AssetNames.skinColorFileOf(BackgroundRepository.assetNames));
        }

        return (List<Filter>) items;
    }

    // Picks a fixed subset of the hair colour backgrounds for the given layout, in shuffled order.
    public final List<Filter> selectByLayout(int layout) {
        List<Filter> filters = this.getHairColorItems();
        // Layout 2 takes indices 1, 12, 19 and 13, which needs at least 20 hair colour items; any
        // other value takes nine indices up to 21, which needs at least 22, or get throws
        // IndexOutOfBoundsException. The fixed list is copied into a mutable list so the shuffle
        // can reorder it.
        return layout == 2 ? (ListShuffleKt.shuffle(CollectionsKt.toMutableList(CollectionsKt.listOf(new Filter[]{filters.get(1), filters.get(12), filters.get(19), filters.get(13)})))) : (ListShuffleKt.shuffle(CollectionsKt.toMutableList(CollectionsKt.listOf(new Filter[]{filters.get(2), filters.get(17), filters.get(19), filters.get(13), filters.get(21), filters.get(6), filters.get(20), filters.get(11), filters.get(12)}))));
    }

    /**
     * Reads the whole asset as UTF-8, expects a top-level JSON array of objects and returns one
     * Filter per element in array order; an empty array yields and caches an empty list.
     */
    private final List<Filter> loadFromAssets(String filename) {
        try {
            List<Filter> result = (List<Filter>) (new ArrayList<Filter>());
            InputStream stream = this.resources.getAssets().open(filename);
            Charset charset = Charsets.UTF_8;
            Reader reader = (Reader) (new InputStreamReader(stream, charset));
            // Text is read to the end with an 8192-character buffer, then the stream is closed.
            String jsonString = TextStreamsKt.readText((Reader) (reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader, 8192)));
            reader.close();
            JSONArray array = new JSONArray(jsonString);
            // until(0, n) is the half-open range 0..n-1, so for length 3 the loop visits 0, 1 and
            // 2, and for length 0 it does not run.
            Iterable<Integer> indices = (Iterable<Integer>) RangesKt.until(0, array.length());
            Collection<JSONObject> objects = (Collection<JSONObject>) (new ArrayList<JSONObject>());
            Iterator<Integer> indexIterator = indices.iterator();

            while (indexIterator.hasNext()) {
                // The iterator of an integer range is an IntIterator, so nextInt reads the index
                // without boxing.
                int index = ((IntIterator) indexIterator).nextInt();
                // Throws JSONException if an element is not an object, which aborts the whole
                // load.
                objects.add(array.getJSONObject(index));
            }

            Iterable<JSONObject> objectList = objects;
            Collection<Filter> filters = (Collection<Filter>) result;
            Iterator<JSONObject> objectIterator = objectList.iterator();

            while (objectIterator.hasNext()) {
                JSONObject item = objectIterator.next();
                // Parsing runs only after every element has been collected, and each parsed Filter
                // is appended in the same order.
                Filter container = FilterParser.parseFilter(item, this.resources);
                filters.add(container);
            }

            // Caching happens only after every element has parsed, so a failed load stores nothing
            // and the next call reads the asset again.
            this.cache.put(filename, result);
            return result;
        } catch (Throwable throwable) {
            // rethrow never returns normally; the throw keyword only tells the compiler this path
            // ends, so callers see the original exception, not a wrapper.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the thrown
        // object leaves exactly as it came in.
        throw (T) thrown;
    }


    /**
     * Holds no state; its static methods pass through private instance methods to the outer static
     * getters, so the names they return always match the current static fields.
     */
    public static final class AssetNames {

        private AssetNames() {
            super();
        }

        /**
         * The marker argument is ignored; the static initializer passes null and only the private
         * constructor does anything.
         */
        public AssetNames(DefaultConstructorMarker marker) {
            this();
        }

        public static final String backgroundFileOf(BackgroundRepository.AssetNames names) {
            return names.backgroundFile();
        }

        public static final String hairColorFileOf(BackgroundRepository.AssetNames names) {
            return names.hairColorFile();
        }

        public static final String skinColorFileOf(BackgroundRepository.AssetNames names) {
            return names.skinColorFile();
        }

        private String backgroundFile() {
            return BackgroundRepository.getBackgroundFileName();
        }

        private String hairColorFile() {
            return BackgroundRepository.getHairColorFileName();
        }

        private String skinColorFile() {
            return BackgroundRepository.getSkinColorFileName();
        }
    }
}

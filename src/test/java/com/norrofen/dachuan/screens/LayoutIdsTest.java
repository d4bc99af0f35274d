package com.norrofen.dachuan.screens;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;

/**
 * Inflates every layout in src/main/res/layout and finds in it the ids that its code looks up.
 * The ids come from the Java sources, read here: a layout belongs to the class built with it
 * ({@code new C(..., R.layout.x)}, C one of the app's sources, e.g. an adapter handed its item layout),
 * otherwise to the file that names it. Each R.id a file names must be in one of the layouts that belong
 * to it; so for a file with one layout, all its ids are in that layout.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutIdsTest {

    private static final Pattern BUILT_WITH = Pattern.compile("new (\\w+)(?:<[^>;]*>)?\\(([^;]*?)R\\.layout\\.(\\w+)");
    private static final Pattern LAYOUT = Pattern.compile("(?<![\\w.])R\\.layout\\.(\\w+)");
    private static final Pattern ID = Pattern.compile("(?<![\\w.])R\\.id\\.(\\w+)");

    /** source file (simple class name) -> the layouts that belong to it, and the ids it names */
    private static final Map<String, Set<String>> LAYOUTS = new HashMap<>();
    private static final Map<String, Set<String>> IDS = new HashMap<>();

    private final String layout;

    public LayoutIdsTest(String layout) {
        this.layout = layout;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        List<Object[]> all = new ArrayList<>();
        for (String file : new TreeSet<>(Arrays.asList(new File("src/main/res/layout").list()))) {
            all.add(new Object[]{file.replace(".xml", "")});
        }
        return all;
    }

    @Test
    public void holdsTheIdsItsCodeLooksUp() throws IOException {
        readSources();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = inflate(activity, layout);
        Set<String> missing = new TreeSet<>();
        for (Map.Entry<String, Set<String>> file : LAYOUTS.entrySet()) {
            if (!file.getValue().contains(layout)) continue;
            for (String id : IDS.get(file.getKey())) {
                int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
                if (res != 0 && root.findViewById(res) != null) continue;
                boolean elsewhere = false;
                for (String other : file.getValue()) {
                    elsewhere |= res != 0 && !other.equals(layout) && inflate(activity, other).findViewById(res) != null;
                }
                if (!elsewhere) missing.add(file.getKey() + ": " + id);
            }
        }
        assertTrue(layout + " lacks " + missing, missing.isEmpty());
    }

    private static View inflate(Activity activity, String name) {
        int res = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
        return LayoutInflater.from(activity).inflate(res, new FrameLayout(activity), true);
    }

    private static synchronized void readSources() throws IOException {
        if (!LAYOUTS.isEmpty()) return;
        Map<String, String> sources = new HashMap<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                sources.put(p.getFileName().toString().replace(".java", ""), new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
            }
        }
        for (Map.Entry<String, String> source : sources.entrySet()) {
            String text = source.getValue();
            Set<String> ids = new LinkedHashSet<>();
            for (Matcher m = ID.matcher(text); m.find(); ) ids.add(m.group(1));
            IDS.put(source.getKey(), ids);
            Set<String> built = new LinkedHashSet<>();
            for (Matcher m = BUILT_WITH.matcher(text); m.find(); ) {
                if (!sources.containsKey(m.group(1)) || LAYOUT.matcher(m.group(2)).find()) continue;
                LAYOUTS.computeIfAbsent(m.group(1), k -> new LinkedHashSet<>()).add(m.group(3));
                built.add(m.group(3));
            }
            for (Matcher m = LAYOUT.matcher(text); m.find(); ) {
                if (!built.contains(m.group(1))) LAYOUTS.computeIfAbsent(source.getKey(), k -> new LinkedHashSet<>()).add(m.group(1));
            }
        }
    }
}

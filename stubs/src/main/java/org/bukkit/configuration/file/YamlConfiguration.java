// Stand-in for the Spigot server API, not part of the plugin.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file as nested maps; a dotted path such as {@code owner.msb} goes through them.
 */
public class YamlConfiguration {
    private final Map<String, Object> root = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file) {
        var configuration = new YamlConfiguration();
        try (var reader = new FileReader(file)) {
            Map<String, Object> values = new Yaml().load(reader);
            if (values != null) configuration.root.putAll(values);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return configuration;
    }

    private Object get(String path) {
        Object value = root;
        for (var key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        var value = get(path);
        return value != null ? value.toString() : def;
    }

    public long getLong(String path) {
        return get(path) instanceof Number number ? number.longValue() : 0;
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean bool && bool;
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        var keys = path.split("\\.");
        var section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }

        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public void save(File file) throws IOException {
        var options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Parent folders are not created first, unlike Bukkit's save, which makes them, so a
        // missing folder makes FileWriter throw here.
        try (var writer = new FileWriter(file)) {
            new Yaml(options).dump(root, writer);
        }
    }
}

// Stand-in for ShadowConfig's SCTomlConfig: a config object stored as <modId>-<side>.toml in the config folder.
package net.drametix.shadowconfig.config.exstensions.toml;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import dev.architectury.platform.Platform;
import net.drametix.shadowconfig.annotation.ConfigComment;
import net.drametix.shadowconfig.config.BaseShadowConfig;
import net.drametix.shadowconfig.config.ConfigSide;

public class SCTomlConfig<T> extends BaseShadowConfig<T> {
    private final Path file;
    private T current;

    private SCTomlConfig(Class<T> type, T defaults, Path file) {
        this.file = file;
        if (!Files.exists(file)) {
            write(defaults);
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            CommentedConfig toml = new TomlParser().parse(reader);
            current = type.getDeclaredConstructor().newInstance();
            for (Field field : fields(type)) {
                Object value = toml.get(field.getName());
                field.set(current, value == null ? field.get(defaults) : convert(value, field.getType()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read config file " + file + ": " + e.getMessage(), e);
        }
    }

    @Override
    public T getCurrentConfig() {
        return current;
    }

    @Override
    public void rewrite(T config) {
        write(config);
        current = config;
    }

    private void write(T config) {
        CommentedConfig toml = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            for (Field field : fields(config.getClass())) {
                Object value = field.get(config);
                if (value == null) {
                    continue;
                }
                toml.set(field.getName(), value);
                ConfigComment comment = field.getAnnotation(ConfigComment.class);
                if (comment != null) {
                    toml.setComment(field.getName(), " " + comment.value().replace("\n", "\n "));
                }
            }
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(toml, writer);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write config file " + file + ": " + e.getMessage(), e);
        }
    }

    private static Field[] fields(Class<?> type) {
        return Arrays.stream(type.getFields()).filter(f -> !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number n) {
            if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            }
            if (type == long.class || type == Long.class) {
                return n.longValue();
            }
        }
        if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean || type == String.class && value instanceof String) {
            return value;
        }
        throw new IllegalArgumentException("value " + value + " is not a " + type.getSimpleName());
    }

    public static class Builder<T> {
        private final Class<T> type;
        private T defaults;
        private String modId;
        private ConfigSide side = ConfigSide.COMMON;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public static <T> Builder<T> builder(Class<T> type) {
            return new Builder<>(type);
        }

        public Builder<T> defaults(T defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder<T> modId(String modId) {
            this.modId = modId;
            return this;
        }

        public Builder<T> side(ConfigSide side) {
            this.side = side;
            return this;
        }

        public SCTomlConfig<T> build() {
            try {
                T base = defaults != null ? defaults : type.getDeclaredConstructor().newInstance();
                String name = modId + "-" + side.name().toLowerCase(Locale.ROOT) + ".toml";
                return new SCTomlConfig<>(type, base, Platform.getConfigFolder().resolve(name));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create default config of " + type, e);
            }
        }
    }
}

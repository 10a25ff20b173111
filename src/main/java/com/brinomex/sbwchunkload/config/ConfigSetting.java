/*
 * Wraps one Forge config entry so chat commands can show, suggest, change and reset it. Each
 * instance keeps the entry's key, a Type tag, the default, optional numeric bounds and two comment
 * strings. The Type tag chooses how text is parsed and which ForgeConfigSpec subtype the live
 * value is cast to. Reads go through getValueText, which describe, formatSummary and
 * getSuggestions all build on. Writes go through setValueFromText or resetToDefault, and both end
 * by calling save on the live value; invalid text throws IllegalArgumentException before anything
 * is set, so a failed attempt leaves the stored value unchanged.
 */
package com.brinomex.sbwchunkload.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * One configuration knob of the Forge mod config.
 * It stores metadata from the config spec together with the live {@link ForgeConfigSpec.ConfigValue}.
 * Values are parsed from chat text.
 */
public final class ConfigSetting {

    /**
     * Drives both the parse branch in setValueFromText and the cast applied to configValue, so a
     * Type that does not match the actual ConfigValue subtype fails with a ClassCastException when
     * a value is set.
     */
    public enum Type {
        BOOLEAN,
        INTEGER,
        DOUBLE,
        STRING_LIST
    }

    private final String key;
    private final Type type;
    private final ForgeConfigSpec.ConfigValue<?> configValue;
    /**
     * Holds a Boolean, a Number or a Collection depending on the entry; resetToDefault tests for
     * Collection before it looks at type.
     */
    private final Object defaultValue;
    /**
     * Either bound may be null, which checkRange treats as no limit on that side; describe prints
     * a range only when both bounds are set.
     */
    private final Number minimum;
    private final Number maximum;
    private final String commentRu;
    private final String commentEn;

    /**
     * Package-private, so instances are built by code in this package, and no argument is checked
     * here.
     */
    ConfigSetting(String key,
                  Type type,
                  ForgeConfigSpec.ConfigValue<?> configValue,
                  Object defaultValue,
                  Number minimum,
                  Number maximum,
                  String commentRu,
                  String commentEn) {
        this.key = key;
        this.type = type;
        this.configValue = configValue;
        this.defaultValue = defaultValue;
        this.minimum = minimum;
        this.maximum = maximum;
        this.commentRu = commentRu;
        this.commentEn = commentEn;
    }

    public String getKey() {
        return this.key;
    }

    public Type getType() {
        return this.type;
    }

    /** Current value rendered as plain text (lists joined with commas). */
    public String getValueText() {
        Object value;
        try {
            // Any runtime failure while reading the live value is shown as "?" instead of breaking
            // a listing.
            value = this.configValue.get();
        } catch (RuntimeException ignored) {
            return "?";
        }
        // Lists are shown without brackets, so [a, b] prints as "a, b", while an empty list prints
        // as "[]" so it stays visible; setValueFromText accepts both forms back.
        if (value instanceof Collection<?> collection) {
            if (collection.isEmpty()) {
                return "[]";
            }
            List<String> parts = new ArrayList<>();
            for (Object item : collection) {
                parts.add(String.valueOf(item));
            }
            return String.join(", ", parts);
        }
        return value == null ? "?" : String.valueOf(value);
    }

    /** Multi-line description with current value, comments, type, default and range. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        // The § sequences are Minecraft chat colour codes: yellow key, gray separators and white
        // values.
        text.append("§e").append(this.key).append(" §7= §f").append(getValueText()).append('\n');
        text.append("  §7RU: §f").append(this.commentRu).append('\n');
        text.append("  §7EN: §f").append(this.commentEn).append('\n');
        text.append("  §7type/тип: §f").append(getTypeName())
                .append(" §7| default: §f").append(getDefaultText());
        if (this.minimum != null && this.maximum != null) {
            text.append(" §7| range/диапазон: §f").append(this.minimum).append("–").append(this.maximum);
        }
        return text.toString();
    }

    /** Compact one-line form for listings: `key = value`. */
    public String formatSummary() {
        return "§e" + this.key + " §7= §f" + getValueText();
    }

    /** Lower-cased key. */
    public String getId() {
        // Locale.ROOT keeps the lower-casing independent of the server locale, so the same key
        // always yields the same id.
        return this.key.toLowerCase(Locale.ROOT);
    }

    /**
     * Suggested values: true/false for booleans, none for lists, and otherwise the
     * default, the range bounds and the current value.
     */
    public List<String> getSuggestions() {
        // Booleans get both literals, and lists get nothing because no single value would be a
        // useful completion.
        if (this.type == Type.BOOLEAN) {
            return List.of("true", "false");
        }
        if (this.type == Type.STRING_LIST) {
            return List.of();
        }
        // LinkedHashSet drops duplicates but keeps insertion order; with default 8, min 1, max 32
        // and current 8 the result is [8, 1, 32].
        LinkedHashSet<String> values = new LinkedHashSet<>();
        values.add(String.valueOf(this.defaultValue));
        if (this.minimum != null) {
            values.add(String.valueOf(this.minimum));
        }
        if (this.maximum != null) {
            values.add(String.valueOf(this.maximum));
        }
        values.add(getValueText());
        return new ArrayList<>(values);
    }

    /**
     * Parses {@code value} according to this setting's type, validates its range,
     * assigns it to the config spec and saves the config.
     *
     * @throws IllegalArgumentException with a ready-to-display §c-colored message on bad input.
     */
    @SuppressWarnings("unchecked")
    public void setValueFromText(String value) {
        // A null argument is treated as empty text, which fails the boolean and numeric checks but
        // clears a list.
        String text = value == null ? "" : value.trim();
        switch (this.type) {
            case BOOLEAN -> {
                // Checked explicitly because Boolean.parseBoolean turns any other text into false;
                // case is ignored, so TRUE is accepted.
                if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
                    throw new IllegalArgumentException("§c" + this.key + "§7: ожидается §ftrue§7 или §ffalse§7 (expected true/false)");
                }
                ((ForgeConfigSpec.BooleanValue) this.configValue).set(Boolean.parseBoolean(text));
            }
            case INTEGER -> {
                int parsed = parseInteger(text);
                // The int widens to double so one bounds check serves both numeric types.
                checkRange(parsed);
                ((ForgeConfigSpec.IntValue) this.configValue).set(parsed);
            }
            case DOUBLE -> {
                double parsed;
                try {
                    parsed = Double.parseDouble(text);
                } catch (NumberFormatException exception) {
                    throw new IllegalArgumentException("§c" + this.key + "§7: ожидается число §7(expected a number)");
                }
                // Double.parseDouble accepts NaN and Infinity, and NaN compares false against both
                // bounds, so non-finite values must be rejected here before checkRange.
                if (!Double.isFinite(parsed)) {
                    throw new IllegalArgumentException("§c" + this.key + "§7: число должно быть конечным §7(must be finite)");
                }
                checkRange(parsed);
                ((ForgeConfigSpec.DoubleValue) this.configValue).set(parsed);
            }
            case STRING_LIST -> {
                List<String> items = new ArrayList<>();
                // Brackets are optional and blank items are dropped; "[a, ,b]" becomes "a, ,b",
                // splits into "a", " ", "b" and is stored as [a, b].
                if (!text.isEmpty() && !"[]".equals(text)) {
                    String inner = text;
                    if (inner.startsWith("[") && inner.endsWith("]") && inner.length() >= 2) {
                        inner = inner.substring(1, inner.length() - 1);
                    }
                    for (String part : inner.split(",")) {
                        String item = part.trim();
                        if (!item.isEmpty()) {
                            items.add(item);
                        }
                    }
                }
                ((ForgeConfigSpec.ConfigValue<List<String>>) this.configValue).set(List.copyOf(items));
            }
        }
        // Reached only after a branch has set the value, since every rejected input throws first.
        this.configValue.save();
    }

    /** Restores the default value and writes it to disk. */
    @SuppressWarnings("unchecked")
    public void resetToDefault() {
        // The collection check comes first, so a list default is restored whatever the type, with
        // each element turned into a string by String.valueOf.
        if (this.defaultValue instanceof Collection<?> collection) {
            ((ForgeConfigSpec.ConfigValue<List<String>>) this.configValue).set(collection.stream().map(String::valueOf).toList());
        } else if (this.type == Type.BOOLEAN) {
            ((ForgeConfigSpec.BooleanValue) this.configValue).set((Boolean) this.defaultValue);
        } else if (this.type == Type.INTEGER) {
            ((ForgeConfigSpec.IntValue) this.configValue).set(((Number) this.defaultValue).intValue());
        } else if (this.type == Type.DOUBLE) {
            ((ForgeConfigSpec.DoubleValue) this.configValue).set(((Number) this.defaultValue).doubleValue());
        }
        this.configValue.save();
    }

    private int parseInteger(String text) {
        try {
            // Fractions such as 2.5 and values beyond the int range both end with the same integer
            // message.
            return Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("§c" + this.key + "§7: ожидается целое число §7(expected an integer)");
        }
    }

    /**
     * Bounds are inclusive and the minimum is checked first; with min 1 and max 32, 0 fails as
     * minimum 1, 40 fails as maximum 32, and 32 passes.
     */
    private void checkRange(double value) {
        if (this.minimum != null && value < this.minimum.doubleValue()) {
            throw new IllegalArgumentException("§c" + this.key + "§7: минимум §f" + this.minimum + "§7 (minimum " + this.minimum + ")");
        }
        if (this.maximum != null && value > this.maximum.doubleValue()) {
            throw new IllegalArgumentException("§c" + this.key + "§7: максимум §f" + this.maximum + "§7 (maximum " + this.maximum + ")");
        }
    }

    /**
     * The switch covers every Type constant, so a new constant needs a new case here.
     */
    private String getTypeName() {
        return switch (this.type) {
            case BOOLEAN -> "true/false";
            case INTEGER -> "integer";
            case DOUBLE -> "number";
            case STRING_LIST -> "comma-separated list";
        };
    }

    /**
     * Formats the stored default the same way getValueText formats the live value.
     */
    private String getDefaultText() {
        if (this.defaultValue instanceof Collection<?> collection) {
            if (collection.isEmpty()) {
                return "[]";
            }
            List<String> parts = new ArrayList<>();
            for (Object item : collection) {
                parts.add(String.valueOf(item));
            }
            return String.join(", ", parts);
        }
        return String.valueOf(this.defaultValue);
    }
}

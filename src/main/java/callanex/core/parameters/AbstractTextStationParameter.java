/*
 * Keeps the text as it was entered. getValue accepts it only when the whole text matches the
 * pattern, so setValue refuses any other text and puts the old one back.
 */
package callanex.core.parameters;

/**
 * Text that must match a pattern.
 */
public abstract class AbstractTextStationParameter extends AbstractStationParameter {

    /** Letters, digits and signs without spaces, commas, colons or '=', 1 to 16 of them. */
    protected static final String WORD = "[^\\s,:=]{1,16}";
    /**
     * Shown with WORD in hints and in error messages.
     */
    protected static final String WORD_HINT = "1-16 знаков без пробелов, запятых, двоеточий и '='";
    protected static final String IP = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    private final String name;
    private final String pattern;
    private final String hint;

    public AbstractTextStationParameter(String name, String defaultValue, String pattern, String hint) {
        super(defaultValue);
        this.name = name;
        this.pattern = pattern;
        this.hint = hint;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        // String.matches needs the whole text to match, not just a part of it.
        if (!v.matches(pattern)) {
            throw new IllegalArgumentException(v);
        }
        return v;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof Exception) {
            return "Введено неверное значение: " + hint;
        }
        return name + ": " + hint;
    }
}

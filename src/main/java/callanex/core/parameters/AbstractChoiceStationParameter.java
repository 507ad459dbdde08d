/*
 * Keeps the chosen entry's text and gives its position in the list as the value. The base setValue
 * takes either a listed text or its index.
 */
package callanex.core.parameters;

/**
 * One entry of a list; the value is the entry's index.
 */
public abstract class AbstractChoiceStationParameter extends AbstractStationParameter {

    private final String name;
    private final String[] choices;

    public AbstractChoiceStationParameter(String name, int defaultIndex, String... choices) {
        // defaultIndex must lie within choices, or this array access throws.
        super(choices[defaultIndex]);
        this.name = name;
        this.choices = choices;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return index();
    }

    @Override
    public String[] getSuggest() {
        // A copy, so callers cannot change the list that index() counts in.
        return choices.clone();
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof Exception) {
            // Any bad entry gets the same message.
            return "Выберите значение из списка";
        }
        return name;
    }
}

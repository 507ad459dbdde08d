/*
 * Gateway login user name as text, validated with the shared WORD pattern and hint.
 */
package callanex.core.parameters;

public class UserNameDR1000StationParameter extends AbstractTextStationParameter {

    public UserNameDR1000StationParameter() {
        super("Пользователь", "admin", WORD, WORD_HINT);
    }
}

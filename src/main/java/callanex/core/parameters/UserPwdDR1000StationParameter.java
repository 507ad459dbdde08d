/*
 * Gateway login password as text, validated with the same WORD pattern and hint.
 */
package callanex.core.parameters;

public class UserPwdDR1000StationParameter extends AbstractTextStationParameter {

    public UserPwdDR1000StationParameter() {
        super("Пароль", "admin", WORD, WORD_HINT);
    }
}

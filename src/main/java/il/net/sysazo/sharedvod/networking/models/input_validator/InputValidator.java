package il.net.sysazo.sharedvod.networking.models.input_validator;

/**
 * Chained input checks: each setter returns the validator, and isValid runs every check that was
 * set on the given text.
 */
public interface InputValidator {

    InputValidator setMinLength(Integer minLength);

    InputValidator setMaxLength(Integer maxLength);

    InputValidator isAlphabetic(boolean isAlphabetic);

    InputValidator isNumeric(boolean isNumeric);

    InputValidator withPrefix(String prefix);

    InputValidator emailStructure(boolean isEmailStructure);

    boolean isValid(String text);
}

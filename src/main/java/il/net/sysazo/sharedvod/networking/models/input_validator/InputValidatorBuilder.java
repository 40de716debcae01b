package il.net.sysazo.sharedvod.networking.models.input_validator;

public class InputValidatorBuilder implements InputValidator {

    /**
     * matches() must cover the whole text. The "^$" branch lets an empty string pass. Letters from
     * any script and space separators are accepted, so "ab cd" passes and "ab1" fails.
     */
    private static final String ALPHABETIC_REGEX        = "^$|[\\p{L}\\p{Zs}]+$";
    /**
     * Only the ASCII digits 0-9 are accepted, and an empty string also passes.
     */
    private static final String NUMERIC_REGEX           = "^$|[0-9]+$";
    private static final String EMAIL_REGEX             = "[a-zA-Z0-9+._%-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

    private boolean isAlphabetic                        = false;
    private boolean isNumeric                           = false;
    private boolean isEmailStructure                    = false;
    private String prefix                               = "";
    private Integer maxLength                           = null;
    private Integer minLength                           = null;



     /**
      * Instances are created only through inputValidator().
      */
     private InputValidatorBuilder(){

     }

    @Override
    public InputValidatorBuilder setMinLength(Integer minLength){
         this.minLength = minLength;
         return this;
    }

    @Override
    public InputValidatorBuilder setMaxLength(Integer maxLength){
        this.maxLength = maxLength;
        return this;
    }

    @Override
    public InputValidator isAlphabetic(boolean isAlphabetic){
        this.isAlphabetic = isAlphabetic;
        return this;
    }

    @Override
    public InputValidator isNumeric(boolean isNumeric){
        this.isNumeric = isNumeric;
        return this;

    }

    @Override
    public InputValidator withPrefix(String prefix){
        this.prefix = prefix;
        return this;

    }

    @Override
    public InputValidator emailStructure(boolean isEmailStructure){
        this.isEmailStructure = isEmailStructure;
        return this;
    }

    @Override
    public boolean isValid(String text){
        return textIsValid(text);
    }

    public static InputValidator inputValidator() {
         return new InputValidatorBuilder();
    }


    /**
     * Runs all the configured checks on the given text.
     * input:
     * text - the actual string that we want to check
     * outPut:
     * Boolean - true if every check is successfully
     */

    private boolean textIsValid(String text) {

        // Conflicting settings throw a RuntimeException from here rather than returning false, so
        // isValid can throw. They are checked before any text check.
        if(paramsError())
          return false;

        if (!maxLengthIsValid(text, maxLength))
            return false;

        if (!minLengthIsValid(text, minLength))
            return false;

          // The default prefix "" always passes, but text must be non-null unless the prefix was
          // set to null.
          if (!prefixIsValid(text))
             return false;

          if (!isAlphabetic(text))
              return false;

          if (!isNumeric(text))
              return false;

         if (!isEmailStructureMatch(text))
              return false;

         return true;
    }


    /**
     * Check if there is a reason that the validation will always fail.
     * this method will throw on any params error in order to inform the developer
     * that something wrong and needed to be fixed in order to receive the valid output.
     */
    private boolean paramsError(){
        return lengthParamsError() || typeCheckError();
    }


    /**
     * Check if there is a reason that the validation will always fail in case
     * that the params of the setting type are not compatible.
     */
    private boolean typeCheckError(){
        // Alphabetic and numeric are mutually exclusive settings.
        if(this.isAlphabetic && this.isNumeric)
            throw new RuntimeException("Both OnlyAlphabet & OnlyNumeric Params are ON. validation will always fail");

        return false;
    }

    /**
     * Check if there is a reason that the validation will always fail in case
     * that the params of the min, max length are not compatible.
     */
    private boolean lengthParamsError(){
        if(minLength != null && minLength < 0)
            throw new RuntimeException("Min Length is SMALLER then 0");

        if(maxLength != null && maxLength < 0)
            throw new RuntimeException("Max Length is SMALLER then 0");

        // Equal bounds are allowed. For example, min 9 and max 9 accept only text of exactly 9
        // characters.
        if (maxLength!= null && minLength != null && minLength > maxLength)
            throw new RuntimeException("Min Length is BIGGER then Max Length");

        return false;
    }

    private boolean prefixIsValid(String prefix){
        // A null prefix turns this check off.
        if(this.prefix  == null)
            return true;

        return prefix.startsWith(this.prefix);
    }

    private boolean minLengthIsValid(String text, Integer minLength){
        if(minLength == null)
            return true;

        // length() counts UTF-16 chars, not visible characters.
        return text.length() >= minLength;
    }

    private boolean maxLengthIsValid(String text, Integer maxLength){
        if(maxLength  == null)
            return true;

        return text.length() <= maxLength;
    }

    private boolean isAlphabetic(String txt){
        if(isAlphabetic  == false)
            return true;

        return  txt.matches(ALPHABETIC_REGEX);
    }

    private boolean isNumeric(String txt){
        if(isNumeric  == false)
            return true;

        return txt.matches(NUMERIC_REGEX);
    }

    private boolean isEmailStructureMatch(String txt){
        if(isEmailStructure  == false)
            return true;

        return txt.matches(EMAIL_REGEX);
    }



}

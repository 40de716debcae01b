package il.net.sysazo.sharedvod.managers;

import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.beldelix.TranslationsKeys;

import java.util.ArrayList;

/**
 * The actions offered under the current program of a channel: start over, set a reminder and set
 * a recording. Their names are the translations of the matching keys, read when the list is asked
 * for, so they follow the current translations.
 */
public class LinearProgramActionsManager {

    private static final String[] ACTION_KEYS = {
            TranslationsKeys.START_OVER,
            TranslationsKeys.SET_REMINDER,
            TranslationsKeys.SET_RECORD
    };

    public ArrayList<ProgramAction> getProgramActions() {
        ArrayList<ProgramAction> programActions = new ArrayList<>();
        for (String key : ACTION_KEYS) {
            programActions.add(new ProgramAction(ContentHelperUtils.getTranslationByKey(key)));
        }
        return programActions;
    }

    public static class ProgramAction {
        private final String actionName;

        public ProgramAction(String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return actionName;
        }
    }
}

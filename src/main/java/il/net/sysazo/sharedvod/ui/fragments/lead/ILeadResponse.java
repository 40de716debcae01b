package il.net.sysazo.sharedvod.ui.fragments.lead;

/**
 * The outcome of posting the lead form.
 */
public interface ILeadResponse {

    void onSubmitSuccess();

    void onSubmitFailure();
}

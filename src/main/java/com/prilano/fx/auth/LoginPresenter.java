package com.prilano.fx.auth;

import android.content.Context;

import com.prilano.library.adobepass.Details;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.adobepass.Providers;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LoginPresenter {

    /** Name of class for Logs. */
    public static final String NAME = LoginPresenter.class.getSimpleName();
    
    /** The view. */
    private final View view;

    /** The details. */
    private final Details details;

    /** The providers. */
    private final Providers providers;

    /** The provider. */
    private Provider provider;

    /**
     * Instantiates a new {@link LoginPresenter}.
     *
     * @param view the view
     * @param details the details
     */
    LoginPresenter(final View view, final Details details) {

        // initialize class variables
        this.view = view;
        this.details = details;
        this.provider = null;

        // initialize the providers data
        final AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        // Providers already known to the authentication manager are read here and pushed to the
        // view by the onUpdate call at the end of the constructor.
        final List<Provider> providerList = authenticationManager.getDetails().getProviders();

        // Only the first channel is used, so details.getChannels() must not be empty or get(0)
        // throws.
        this.providers = new Providers(authenticationManager.getAdobePassManager(), details.getChannels().get(0)) {

            @Override
            public void onUpdate(final List<Provider> providerList) {
                // The logged count is taken before duplicates are dropped, so it can be larger
                // than the list the view receives.
                Logs.i(LoginPresenter.NAME, "providers.onUpdate | notifying interface of " + String.valueOf(providerList.size()) + " valid providers");

                // drop duplicate providers
                List<Provider> list = new ArrayList<>();
                // Keeps the first occurrence and the original order by Provider equality, e.g. [A,
                // B, A] becomes [A, B]; contains is a linear scan, so cost grows with the square
                // of the list size.
                for(Provider p : providerList) {
                    if(!list.contains(p)) {
                        list.add(p);
                    }
                }

                view.onProvidersUpdate(list);
            }

            @Override
            public void onProviderAuthenticationCompleted() {
                Logs.i(LoginPresenter.NAME, "providers.onAuthenticationCompleted");
                // Success is reported before destroy so the view can act on it while still alive.
                view.authenticationCompleted();
                view.destroy();
            }

            /**
             * Remembers the selected provider before handing the click to the superclass.
             *
             * @param provider the provider
             */
            @Override
            public void onProviderClick(Context activity, Provider provider) {

                Logs.i(LoginPresenter.NAME, "providers.onProviderClick | calling super.onProviderClick");

                // The selection is stored before delegating, so it is already set while the
                // superclass call runs.
                LoginPresenter.this.provider = provider;
                super.onProviderClick(activity, provider);
            }

            /**
             * Clears the selected provider before cancelling.
             */
            @Override
            public void onCancel() {
                // Cleared before delegating, for the same ordering reason as the click.
                LoginPresenter.this.provider = null;
                super.onCancel();
            }

        };

        // This goes through the overridden onUpdate, so the view must be ready to receive a
        // deduplicated list before the constructor returns.
        this.providers.onUpdate(providerList);


    } // Constructor

    /**
     * Called when the user clicks on a provider.
     *
     * @param provider the provider
     */
    public void onProviderClicked(final Context context, final Provider provider) {

        // A null provider throws here and never reaches Providers.
        Logs.i(NAME, "onProviderClicked | provider = " + provider.toString());
        // Routed through the override so the clicked provider is remembered.
        providers.onProviderClick(context, provider);

    } // onProviderClicked

    // Callbacks the presenter drives on its view.
    interface View {

        /**
         * called when the authentication process finished successfully
         */
        void authenticationCompleted();

        /**
         * This is how the presenter tells us to destroy.
         */
        void destroy();

        /**
         * onProvidersUpdate
         */
        void onProvidersUpdate(List<Provider> providers);

    }

} // class

/*
 * Shows the configured TV providers in a list and hands a tapped provider to LoginPresenter, which
 * calls back through the View methods. The presenter pushes its provider list into the models that
 * the adapter displays. authenticationCompleted marks success, so that the later destroy reports
 * cancellation only when sign-in didn't finish.
 */
package com.prilano.fx.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.fx.R;
import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.util.Dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in screen: the TV providers of the config; a tap signs in with one.
 */
public class LoginFragment extends Fragment implements LoginPresenter.View {

    public static final String NAME = LoginFragment.class.getSimpleName();

    /** One provider row. */
    public static class Model {
        public final Provider provider;

        Model(Provider provider) {
            this.provider = provider;
        }
    }

    /**
     * The adapter shares this list instance, so refilling it and notifying is enough to update the
     * rows.
     */
    private final List<Model> models = new ArrayList<>();
    private OnEventListener onCompleted;
    private OnEventListener onCancelled;
    private Channel channel = Channel.EMPTY;
    private Dialogs dialogs;
    private ProviderAdapter adapter;
    private LoginPresenter presenter;
    private boolean completed;

    /**
     * Set on the instance rather than through arguments, so they exist only on the fragment built
     * here.
     */
    public static LoginFragment newInstance(Dialogs dialogs, Channel channel, OnEventListener onCompleted, OnEventListener onCancelled) {
        LoginFragment fragment = new LoginFragment();
        fragment.dialogs = dialogs;
        fragment.channel = channel;
        fragment.onCompleted = onCompleted;
        fragment.onCancelled = onCancelled;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.providers);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The callback reads presenter when a row is tapped, after it has been assigned below.
        adapter = new ProviderAdapter(models, provider -> presenter.onProviderClicked(getActivity(), provider));
        list.setAdapter(adapter);
        // The presenter gets the Details that exist when the view is created.
        presenter = new LoginPresenter(this, AuthenticationManager.getInstance().getDetails());
        return view;
    }

    @Override
    public void authenticationCompleted() {
        // Set before the callback runs, so a destroy triggered from it is not counted as a cancel.
        completed = true;
        if (onCompleted != null) {
            onCompleted.onEvent();
        }
    }

    /**
     * Closes the screen; a close before the sign-in completed counts as cancelled.
     */
    @Override
    public void destroy() {
        FragmentManager manager = getFragmentManager();
        // A detached fragment neither pops the back stack nor reports a cancel.
        if (manager == null) {
            return;
        }
        // Pops the back stack up to and including the entry named NAME, so the fragment must have
        // been added under that name.
        manager.popBackStack(NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (!completed && onCancelled != null) {
            onCancelled.onEvent();
        }
    }

    @Override
    public void onProvidersUpdate(List<Provider> providers) {
        models.clear();
        for (Provider provider : providers) {
            models.add(new Model(provider));
        }
        // Before the view exists, the models are still kept, and the adapter created later shows
        // them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

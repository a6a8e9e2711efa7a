/*
 * Shows a single web page in an ExtendedWebView that fills the fragment below the header. The view
 * is built in onCreateView, given its URL in onViewCreated and destroyed in onDestroyView. Screen
 * orientation is locked for that whole span. The URL comes from the arguments set by newInstance,
 * with saved state as a fallback, and it is written back on every state save.
 */
package com.prilano.fx.web;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.fragment.app.Fragment;

import com.prilano.fx.R;
import com.prilano.library.view.ExtendedWebView;

import java9.util.Optional;

public class WebFragment extends Fragment {
	public static final String NAME = WebFragment.class.getSimpleName();
	public static final String ARGS_URL = "ARGS_URL";

	private String url = "";

	public static WebFragment newInstance(String URL) {
		WebFragment fragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_URL, URL);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ExtendedWebView webView = new ExtendedWebView(getActivity());
		webView.init(new ExtendedWebView.InitParams().loadPagesInBrowser(false));
		WebSettings settings = webView.webView.getSettings();
		settings.setSaveFormData(true);
		settings.setBuiltInZoomControls(false);

		// The top margin equals the header height, so the page starts below the header.
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, Math.round(getResources().getDimension(R.dimen.header_fragment_height)), 0, 0);
		webView.setLayoutParams(layoutParams);

		return webView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The lock is released in onDestroyView.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

		// Arguments take priority whenever they are present, so saved state is read only for an
		// instance created without them. A missing bundle or key gives an empty URL.
		url = Optional.ofNullable(getArguments())
				.or(() -> Optional.ofNullable(savedInstanceState))
				.map(bundle -> bundle.getString(ARGS_URL, ""))
				.orElse("");

		// The cast holds because onCreateView returns the web view itself as the root view.
		ExtendedWebView webView = ExtendedWebView.class.cast(view);
		webView.load(url);
	}

	@Override
	public void onDestroyView() {
		ExtendedWebView webView = ExtendedWebView.class.cast(getView());
		webView.destroy();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the loaded URL so that a recreated fragment without arguments can still restore
		// it.
		outState.putString(ARGS_URL, url);
	}
}

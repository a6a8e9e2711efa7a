/*
 * Runs a launch screen that counts elapsed time in one-second ticks posted on the root view, and
 * calls the listener once the configured delay plus duration has passed. At the same time it asks
 * AdvertisingManager for the ads of the "launch" screen inside an RxJava Single and copies them
 * into a SparseArray. The type of the last ad read decides whether a banner, native ads or an
 * interstitial is shown. With no ads, or on a fetch error, it pushes the tick counter to its end
 * value so the next tick finishes the screen.
 */
package com.prilano.fx.preloader;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.prilano.advertising.AdvertisingManager;
import com.prilano.advertising.feed.v1.Ad;
import com.prilano.advertising.listener.AdListener;
import com.prilano.advertising.listener.InterstitialAdListener;
import com.prilano.fx.R;
import com.prilano.library.util.Activities;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

public class PreloaderFragment extends Fragment {
    public static final String NAME = PreloaderFragment.class.getSimpleName();

    private ViewGroup rootView;
    /**
     * Stays null until setListener is called; if it is still null at the final tick, completion is
     * not reported.
     */
    private PreloaderFragmentListener mListener;
    private ProgressBar progressBar;

    /**
     * Milliseconds counted so far by the tick runnable. The ad callbacks also write it to end the
     * screen early.
     */
    private int count;
    private int loadScreenDelay;
    private int loadScreenDuration;

    FrameLayout adLayout;

    String screenName = "launch";
    Disposable adDisposable;

    /**
     * Static, so every instance shares it and each fetch replaces it.
     */
    public static Map<Integer, Ad> adMap;
    Ad ad;

    public PreloaderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.preloader_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = (ViewGroup) view;

        progressBar = rootView.findViewById(R.id.progressBar);

        adLayout = rootView.findViewById(R.id.linear);

        // With no usable activity the method stops before any tick is posted, so the listener is
        // never called for this view.
        if (!Activities.isValid(getActivity())) {
            return;
        }

        // Both values are compared against count, which grows by 1000 per tick, so they are in
        // milliseconds.
        loadScreenDelay = getResources().getInteger(R.integer.preloader_fragment_load_screen_delay);
        loadScreenDuration = getResources().getInteger(R.integer.preloader_fragment_load_screen_duration);

        count = 0;
        rootView.postDelayed(mOneSecondRunnable, 1000);

        if(adDisposable != null){
            adDisposable.isDisposed();
        }

        // No scheduler is set, so the Single body runs on the thread that subscribes, which here
        // is the one calling onViewCreated.
        adDisposable = Single.create((SingleEmitter<SparseArray<Ad>> emitter) -> {
            Continuation<Map> getAdsContinuation = new Continuation<Map>() {
                @Override
                public CoroutineContext getContext() {

                    return Dispatchers.getIO();
                }

                @Override
                public void resumeWith(Object o) {
                }
            };

            SparseArray<Ad> adArray = new SparseArray<>();
            // The cast relies on getAds returning the map directly, since the continuation's
            // resumeWith ignores any later result.
            adMap = (Map<Integer, Ad>) AdvertisingManager.INSTANCE.getAds(screenName, getAdsContinuation);

            //Debug log
            Log.i(NAME, "Ad Size = "+adMap.size());

            if(adMap.size() > 0) {
                if(adMap!=null) {
                    Set<Map.Entry<Integer, Ad>> entrySet = adMap.entrySet();
                    for (Map.Entry<Integer, Ad> adEntry : entrySet) {
                        int key = adEntry.getKey();
                        // The field ad keeps the value of the last entry iterated, and that one ad
                        // decides which display path the subscriber takes.
                        ad = adEntry.getValue();
                        adArray.put(key, ad);
                    }
                }
            }

            emitter.onSuccess(adArray);
        })
        .toObservable().subscribe((SparseArray<Ad> adArray) -> {
                    if (adArray != null && adArray.size() > 0) {
                        if (ad.isStandardAd(ad.adType)) {
                            addStandardAdView(ad);
                        } else if (ad.isNativeAd(ad.adType)) {
                            getNativeAds();
                        } else if (ad.isInterstitialAd(ad.adType)) {
                            getInterstitialAd();
                        }
                    }else{ //no ads, skip preloader animation
                        // Setting count to delay plus duration means the next tick adds 1000 and
                        // reaches the end check. For example, with delay 2000 and duration 3000,
                        // count becomes 5000, the next tick makes it 6000, and 6000 ≥ 5000.
                        count = loadScreenDelay + loadScreenDuration;
                    }
                }, e -> {
                    //error, end the preloader on the next tick
                    if(count < loadScreenDelay + loadScreenDuration) {
                        // count is only raised here, never lowered, so a count already past the
                        // end is left alone.
                        count = loadScreenDelay + loadScreenDuration;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (rootView != null) {
            // Removing the pending tick stops the runnable from touching views or calling the
            // listener after the view is destroyed.
            rootView.removeCallbacks(mOneSecondRunnable);
        }

    }

    public void setListener(PreloaderFragmentListener listener) {
        mListener = listener;
    }

    private final Runnable mOneSecondRunnable = new Runnable() {

        @Override
        public void run() {
            // Example with delay 2000 and duration 3000: the tick at 1000 shows the progress bar,
            // the ticks at 2000 to 4000 only repost, and the tick at 5000 removes callbacks and
            // notifies the listener. The bar is only made visible here, never hidden.
            count += 1000;
            if (count < loadScreenDelay) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (count >= loadScreenDelay + loadScreenDuration) {
                if (rootView != null) {
                    rootView.removeCallbacks(mOneSecondRunnable);
                }

                if (mListener != null) {
                    mListener.onPreloaderFragmentComplete();
                }

                return;
            }

            // Each tick that is not the last one schedules the next one 1000 ms later.
            rootView.postDelayed(mOneSecondRunnable, 1000);
        }
    };

    private void addStandardAdView(Ad ad) {
        if(ad == null){
            return;
        }

        AdListener adListener = getAdListener();
        // Views must be added on the UI thread, so the ad view is built and attached inside
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View adView = AdvertisingManager.INSTANCE.getStandardAdView(ad, adListener);
                if (adView != null) {
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    adView.setLayoutParams(params);

                    if (adView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) adView.getLayoutParams()).setMargins(0, 20, 0, 0);
                        adView.requestLayout();
                    }

                    adLayout.addView(adView);
                }
            }
        });
    }

    private void getNativeAds() {
        Continuation<Map> getAdsContinuation = new Continuation<Map>() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }

            @Override
            public void resumeWith(Object o) {
            }
        };

        // This is a second getAds call for the same screen name. Each non-null ad is added in the
        // key-set order of the returned map, and a null map adds nothing.
        Map<Integer, Ad> adMap =(Map<Integer, Ad>) AdvertisingManager.INSTANCE.getAds(screenName, getAdsContinuation);

        if(adMap!=null) {
            Set<Integer> adKeys = adMap.keySet();
            for (Integer position : adKeys) {
                addNativeAdView(adMap.get(position));
            }
        }
    }

    private void addNativeAdView(Ad ad){
        if(ad == null){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertisingManager.INSTANCE.showNativeAdView(ad, adLayout, getAdListener());
            }
        });
    }

    private void getInterstitialAd(){
        Continuation<Ad> getAdContinuation = new Continuation<Ad>() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }
            @Override
            public void resumeWith(Object o) {
            }
        };

        // The ad is shown only if it is non-null, and the listener passed with it only logs each
        // event.
        Ad ad = (Ad) AdvertisingManager.INSTANCE.getAd(screenName, getAdContinuation);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ad != null) {
                    Log.i(NAME, "PreShow Ad");
                    AdvertisingManager.INSTANCE.showInterstitialAd(getActivity(), ad, new InterstitialAdListener() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.i(NAME, "Ad dismissed fullscreen content");
                        }

                        @Override
                        public void onAdFailedToLoad(String s) {
                            Log.i(NAME, "Ad failed to load, message = " + s);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(String s) {
                            Log.i(NAME, "Ad failed to show fullscreen content, message = " + s);
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.i(NAME, "Ad loaded");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.i(NAME, "Ad showed fullscreen content");
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns a new listener on each call. Every callback only logs, except onAdFailedToLoad,
     * which does nothing.
     */
    AdListener getAdListener(){
        return new AdListener() {
            @Override
            public void onAdOpened() {
                Log.i(NAME, "Ad opened");
            }

            @Override
            public void onAdClosed() {
                Log.i(NAME, "Ad closed");
            }

            @Override
            public void onAdFailedToLoad(String s) {

            }

            @Override
            public void onAdLoaded() {
                Log.i(NAME, "Ad loaded");
            }

            @Override
            public void onAdImpression() {
                Log.i(NAME, "Ad impression");
            }

            @Override
            public void onAdClicked() {
                Log.i(NAME, "Ad clicked");
            }
        };
    }


}

/*
 * Shows the privacy policy page, whose URL comes from a string resource, in a WebView, with a
 * loading indicator until a page finishes loading. Links inside the page load in the same view,
 * while mailto links are not followed.
 */
package com.fenvelin.SelenaQuintanillaRingtones.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.fenvelin.SelenaQuintanillaRingtones.OguryAdvertisement;
import com.fenvelin.SelenaQuintanillaRingtones.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;

public class PrivacyPolicyFragment extends Fragment {

    private WebView webView;

    String url;

    AVLoadingIndicatorView loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        webView = view.findViewById(R.id.webView);
        loader = view.findViewById(R.id.loader);

        url = getActivity().getResources().getString(R.string.privacy_policy);

        // A video ad is requested on each view creation, as in the ringtone list.
        OguryAdvertisement.showVideoAD(getActivity());

        loader.setVisibility(View.VISIBLE);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        webView.clearCache(true);
        // The client is attached after loadUrl has been called; it hides the loader when a page
        // finishes.
        webView.setWebViewClient(new MyBrowser(url, getActivity()));

    }

    /**
     * The activity is held only weakly, so this client does not keep it alive after the screen
     * goes away.
     */
    private class MyBrowser extends WebViewClient {
        private WeakReference<Activity> mActivityRef;
        private String currentUrl;

        public MyBrowser(String url, Activity activity) {
            currentUrl = url;
            mActivityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links are never handed to another app: while the activity is alive, the page
            // reloads, otherwise nothing happens, and true is returned in both cases so the
            // WebView does not load the link.
            if (url.startsWith("mailto:")) {
                Activity a = mActivityRef.get();
                if (a != null) {
                    view.reload();
                    return true;
                }
            } else {
                // Every other link clears the cache and loads in this same WebView; returning true
                // stops the default handling, which would load it a second time.
                view.clearCache(true);
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs for every finished page, including links followed later, but only init
            // makes the loader visible.
            loader.setVisibility(View.GONE);
        }
    }

}

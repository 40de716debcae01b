package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import il.net.sysazo.sharedvod.R;

/**
 * Shows a web page, for example a link of the navigation drawer, inside the app. The address comes
 * in the "url_path" argument; links the page opens stay in the same view.
 */
public class WebViewFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_fragment_layout, container, false);
        webView = view.findViewById(R.id.web_view_fragment_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String path = getArguments() != null ? getArguments().getString("url_path") : null;
        if (path != null && !path.isEmpty()) {
            webView.loadUrl(path);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}

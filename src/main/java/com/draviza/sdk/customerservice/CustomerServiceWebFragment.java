/*
 * Shows one web page inside the fragment. newInstance puts the address into the arguments Bundle,
 * and onCreate reads it back. onCreateView inflates the layout and finds the WebView, and
 * onViewCreated configures that WebView, attaches its clients and starts the load. The WebView
 * lives only from onCreateView to onDestroyView, where it is blanked, its cache is cleared and it
 * is destroyed.
 */
package com.draviza.sdk.customerservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draviza.sdk.R;

import okhttp3.Call;

public class CustomerServiceWebFragment extends Fragment {
    /**
     * Assigned in onCreateView and used by every later lifecycle step; it is destroyed in
     * onDestroyView and must not be touched after that.
     */
    private WebView webView;
    private Call call = null;
    private boolean cancelled = false;
    private boolean loading = false;

    public interface Listener {

    }

    private String url;
    private Listener listener;

    /**
     * The address survives fragment recreation because it is in the arguments Bundle, but the
     * listener is kept only in a field, so a fragment the system rebuilds from its arguments has
     * no listener.
     */
    public static CustomerServiceWebFragment newInstance(String url, Listener listener) {
        CustomerServiceWebFragment fragment = new CustomerServiceWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for a fragment made with the no-argument constructor instead
        // of newInstance, and this line then throws NullPointerException.
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null root with attachToRoot false returns the view unattached; the fragment manager
        // adds it to the container.
        View rootView = inflater.inflate(R.layout.bbg_fragment_web, null, false);
        // The layout must contain a WebView with id web, or webView stays null and onViewCreated
        // throws.
        webView = rootView.findViewById(R.id.web);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);//支持js
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false);// 不显示webView缩放按钮
        // Wide viewport together with overview mode lays the page out at the width its viewport
        // asks for, then zooms out until that width fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        settings.setLoadWithOverviewMode(true);      //缩放至屏幕的大小
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        };
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String webUrl, Bitmap favicon) {
                super.onPageStarted(view, webUrl, favicon);
                // Page callbacks can arrive after the fragment has been detached, so fragment
                // state is only updated while isAdded() is true.
                if (isAdded()) {
                    loading = false;
                }
            }  // 网页开始加载时回调

            @Override
            public void onPageFinished(WebView view, String webUrl) {//页面加载完成的时候会 回调这个
                super.onPageFinished(view, webUrl);
                // Network images are held back while the page loads, then let in.
                view.getSettings().setBlockNetworkImage(false);
                // true is passed for every finished page; onReceivedError only calls super and
                // does not feed into this.
                if (isAdded()) {
                    onLoadFinished(true);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String webUrl) {
                super.onReceivedError(view, errorCode, description, webUrl);
            }
        };
        webView.setWebViewClient(webViewClient);

        // Runs after both clients are set, so the first page's start and finish callbacks reach
        // them.
        loadUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void loadUrl() {
        webView.loadUrl(url);
    }


    private void onLoadFinished(boolean success) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading about:blank first stops the current page and its scripts before the cache is
        // cleared and the WebView destroyed; false in clearCache keeps the disk cache files and
        // clears only the in-memory cache.
        loadBlankPage();
        webView.clearCache(false);
        webView.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadBlankPage() {
        webView.loadUrl("about:blank");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

/*
 * Full-screen customer service screen: a web view showing the FAQ URL saved in LocalStore, with a
 * bottom toolbar for back, refresh, forward and close. The page's script can call androidSendEmail
 * on the object registered as "androidJs", which opens an email app with a body filled from the
 * role data in the launch SDKParams. Each time the activity is created it also re-sends every
 * payment result stored in LocalStore to DraviZaService. The views are built in code and attached
 * straight to the window's decor view.
 */
package com.draviza.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.PaymentResult;
import com.draviza.sdk.service.DraviZaService;
import com.draviza.sdk.util.LocalStore;

import java.util.ArrayList;

public class CustomerServiceActivity extends Activity {

    private FrameLayout rootView;
    private LinearLayout container;
    private WebView webView;

    /**
     * Launch params from the "sdk_params" extra; the JS bridge reads role fields from them, so
     * they must be set before a page can call in.
     */
    private SDKParams params;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before any content is added, and initView adds to the
        // decor view right after.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        initView();
        resendPendingPayments();
    }

    /**
     * Initialize the view
     */
    public void initView() {
        // The decor view is the window's root FrameLayout, so the container is laid over the whole
        // window instead of being set as the content view.
        rootView = (FrameLayout) getWindow().getDecorView();

        // container with black background
        container = new LinearLayout(this);
        container.setBackgroundColor(getResources().getColor(android.R.color.black));
        container.setOrientation(LinearLayout.VERTICAL);

        // add container
        initWebView();
        initToolbar();
        rootView.addView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));

    }

    private void initWebView() {
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for the page to reach the bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        // Page scripts reach EmailJsBridge as window.androidJs; only its @JavascriptInterface
        // method is callable from them.
        webView.addJavascriptInterface(new EmailJsBridge(this), "androidJs");
        // getFaqUrl returns "" when no URL was ever saved.
        String url = LocalStore.getFaqUrl(CustomerServiceActivity.this);
        webView.loadUrl(url);
        // Height 0 with weight 1 makes the web view take all the height the toolbar leaves.
        container.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1
        ));
    }

    private void initToolbar() {
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        // Each icon is 20dp square and margins are multiples of 8dp: 16dp on each side for back,
        // forward and close, 24dp for refresh.
        int size = dpToPx(20);
        ImageView buttonBack = new ImageView(this);
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(size, size);
        int padding = dpToPx(8);
        backLp.setMargins(padding * 2, padding, padding * 2, padding);
        buttonBack.setBackgroundResource(R.drawable.bbg_webview_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and forward do nothing when the web view has no history in that direction.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        toolbar.addView(buttonBack, backLp);

        // 刷新按钮
        ImageView buttonRefresh = new ImageView(this);
        LinearLayout.LayoutParams refreshLp = new LinearLayout.LayoutParams(size, size);
        refreshLp.setMargins(padding * 3, padding, padding * 3, padding);
        buttonRefresh.setBackgroundResource(R.drawable.bbg_webview_refresh);
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        toolbar.addView(buttonRefresh, refreshLp);

        // 前进按钮
        ImageView buttonForward = new ImageView(this);
        LinearLayout.LayoutParams forwardLp = new LinearLayout.LayoutParams(size, size);
        forwardLp.setMargins(padding * 2, padding, padding * 2, padding);
        buttonForward.setBackgroundResource(R.drawable.bbg_webview_go);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        toolbar.addView(buttonForward, forwardLp);

        // spacer that pushes the close button to the right
        View filler = new View(this);
        filler.setLayoutParams(new LinearLayout.LayoutParams(
                0, size, 1
        ));
        toolbar.addView(filler);

        ImageView buttonClose = new ImageView(this);
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(size, size);
        closeLp.setMargins(padding * 2, padding, padding * 2, padding);
        buttonClose.setBackgroundResource(R.drawable.bbg_webview_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.addView(buttonClose, closeLp);


        // add toolbar below the web view
        container.addView(toolbar,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM
                )
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page unloads the FAQ page before the activity goes. clearCache(false)
        // empties only the in-memory cache and keeps the disk files. Then the web view is let go.
        webView.loadUrl("about:blank");
        webView.clearCache(false);
        container.removeView(webView);
        webView.destroy();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.33, 20dp is 26.6
     * and becomes 27, not 26.
     */
    private int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    /**
     * Sends every stored result to DraviZaService each time the activity opens; nothing is removed
     * from the store here.
     */
    private void resendPendingPayments() {
        ArrayList<PaymentResult> resultList = LocalStore.getPaymentResultList(getApplicationContext());
        // The list is null when nothing was ever stored; results are sent in stored order.
        if (resultList != null && resultList.size() > 0) {
            for (int i = 0; i < resultList.size(); i++) {
                resendPaymentResult(resultList.get(i));
            }
        }
    }

    private void resendPaymentResult(PaymentResult result) {
        // DraviZaService must handle this action and read these five extra keys.
        Intent intent = new Intent(this, DraviZaService.class);
        intent.setAction("handle_payment_result_action");
        intent.putExtra("orderNum", result.getOrderNum());
        intent.putExtra("payResult", result.getPayResult());
        intent.putExtra("payToken", result.getPayToken());
        intent.putExtra("signature", result.getSignature());
        intent.putExtra("channelOrderNum", result.getChannelOrderNum());
        startService(intent);
    }

    /**
     * Exposed to the FAQ page as "androidJs"; WebView calls its methods on its own background
     * thread, not the UI thread.
     */
    private class EmailJsBridge {
        Context context;

        EmailJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void androidSendEmail(String emailAddress, String emailTitle) {

            // Missing role fields default to "", so the body still lists every label.
            String roleId = params.get("role_id", "");
            String roleName = params.get("role_name", "");
            String roleLevel = params.get("role_level", "");
            String gameVersion = params.get("game_version", "");
            String zoneName = params.get("zone_name", "");
            StringBuffer sb = new StringBuffer();
            // The leading blank lines leave room for the user's own text above the dashed block of
            // role, zone, device, OS and game version details.
            sb.append("\n\n\n");
            sb.append("---------------------------------------\n");
            sb.append(getString(R.string.draviza_role_id, roleId)).append("\n");
            sb.append(getString(R.string.draviza_role_name, roleName)).append("\n");
            sb.append(getString(R.string.draviza_role_level, roleLevel)).append("\n");
            sb.append(getString(R.string.draviza_zone_name, zoneName)).append("\n");
            // The device line is the formatted brand followed by "#" and the model.
            sb.append(getString(R.string.draviza_mobile_model, Build.BRAND)).append("#").append(Build.MODEL).append("\n");
            sb.append("os: android ").append(Build.VERSION.RELEASE).append("\n");
            sb.append("app ver: ").append(gameVersion).append("\n\n");
            sb.append(getString(R.string.draviza_mobile_mail_tips2)).append("\n");
            sb.append("---------------------------------------\n");
            sb.append(getString(R.string.draviza_mobile_mail_tips1)).append("\n");
            sb.append("  \n\n\n");

            // ACTION_SENDTO with a mailto: URI limits the choice to email apps; the address and
            // subject come from the page.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + emailAddress));
            intent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

            // With no email app installed, a long toast is shown instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 65456);
            } else {
                Toast.makeText(CustomerServiceActivity.this, "Can not find Email Client App",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}

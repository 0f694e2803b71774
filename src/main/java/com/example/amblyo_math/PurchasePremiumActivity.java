/*
 * Runs the lifetime-license checkout inside the app as a hosted web page. onCreate gives two
 * WebViews the same settings. The main one gets a PaymentBridge object that page script can reach
 * under the name "Android", plus chrome and view clients in mode 0, and loads the checkout URL.
 * The popup one gets the same client classes in mode 1. Back first closes a visible popup, then
 * walks the main view's history, and only at its start asks whether to abandon the purchase.
 */
package com.example.amblyo_math;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import web.WebSettingsSupport;

import app.actions.DismissClickListener;
import app.actions.DialogClickDispatcher;
import app.actions.PurchaseChromeClient;
import app.actions.PurchaseWebViewClient;
import app.actions.PaymentBridge;

import app.license.LicenseClient;

import util.CursorUtils;

/**
 * In-app PayPal checkout for the lifetime license.
 *
 * Hosts the server checkout page in one WebView and uses a second WebView
 * for popup windows opened by that page.
 */
public class PurchasePremiumActivity extends AppCompatActivity {

    public WebView paypalWebView;
    public WebView popupWebView;
    public ProgressBar progressBar;

    /**
     * Turning on multiple-window support and script-opened windows makes WebView pass window.open
     * calls to the chrome client instead of ignoring them. File access is off, and LOAD_NO_CACHE
     * makes every load go to the network.
     */
    public static void configureWebSettings(WebSettings ws) {
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(false);
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Fixed mobile Chrome user agent
        ws.setUserAgentString("Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Chrome/121.0.0.0 Mobile Safari/537.36");
        // Runs after the settings above, so anything it sets on the same properties wins.
        WebSettingsSupport.configure(ws);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_premium);

        Toolbar toolbar = findViewById(R.id.toolbar_purchase);
        // Install the toolbar as this activity's action bar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Lifetime License");
        }
        // The toolbar's up arrow does not leave directly; like Back at the first page, it asks for
        // confirmation first.
        toolbar.setNavigationOnClickListener(v -> showCancelDialog());

        paypalWebView = findViewById(R.id.webview_paypal);
        popupWebView = findViewById(R.id.webview_popup);
        progressBar = findViewById(R.id.progress_purchase);

        // Main WebView — loads the hosted checkout page and exposes the JavaScript bridge.
        configureWebSettings(paypalWebView.getSettings());
        paypalWebView.addJavascriptInterface(new PaymentBridge(this), "Android");
        paypalWebView.setWebChromeClient(new PurchaseChromeClient(this, 0));
        paypalWebView.setWebViewClient(new PurchaseWebViewClient(this, 0));

        // Popup WebView — hosts windows opened by the checkout page.
        configureWebSettings(popupWebView.getSettings());
        popupWebView.setWebChromeClient(new PurchaseChromeClient(this, 1));
        popupWebView.setWebViewClient(new PurchaseWebViewClient(this, 1));

        // Cache-busting timestamp.
        String url = "https://licensing.example/api/CheckoutPage?appId=com.example.amblyo_math&_ts="
                + System.currentTimeMillis();
        // The URL is passed through resolveUrl before loading, so what gets logged and loaded is
        // its result, not the literal above.
        url = LicenseClient.resolveUrl(url);
        Log.d("AmblyoPurchase", "Loading checkout page: " + url);
        paypalWebView.loadUrl(url);

        Log.d("AmblyoPurchase", "PurchasePremiumActivity started");
    }

    @Override
    public final void onBackPressed() {
        // The popup is checked first, so Back closes an open popup window before touching the main
        // page's history.
        if (popupWebView.getVisibility() == View.VISIBLE) {
            // Popup is up — dismiss it.
            popupWebView.setVisibility(View.GONE);
            // Loading about:blank replaces the popup's page, so a hidden popup does not keep the
            // old page running.
            popupWebView.loadUrl("about:blank");
        } else if (paypalWebView.canGoBack()) {
            paypalWebView.goBack();
        } else {
            showCancelDialog();
        }
    }

    public final void showCancelDialog() {
        // "Stay" only dismisses the dialog. "Exit" is handed to DialogClickDispatcher with code 0
        // and this activity.
        new AlertDialog.Builder(this)
                .setTitle("Cancel purchase?")
                .setMessage("If you exit now, your payment will not be processed.")
                .setPositiveButton("Stay", new DismissClickListener())
                .setNegativeButton("Exit", new DialogClickDispatcher(0, this))
                .show();
    }

    @Override
    public final void onDestroy() {
        // Both WebViews are destroyed before super.onDestroy, while the activity that owns them
        // still exists.
        popupWebView.destroy();
        paypalWebView.destroy();
        super.onDestroy();
    }
}

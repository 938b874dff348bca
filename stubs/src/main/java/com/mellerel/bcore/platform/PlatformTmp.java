// Stand-in for the platform framework's plug-in base class com.mellerel.bcore.platform.PlatformTmp.
package com.mellerel.bcore.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base of every platform plug-in. The framework calls these methods; a plug-in overrides the ones
 * it needs. Here they do nothing.
 */
public class PlatformTmp {

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void attachBaseContext(Context appContext) {
    }

    public void appOnCreate(Context appContext) {
    }

    public void init(Activity activity) {
    }

    public void login() {
    }

    public void logout() {
    }

    public void exit() {
    }

    public void pay(float price, String productId, String productName, String productDes, String productsNum, String extension, String callbackUrl, String callbackInfo, int orientation) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void openLoginPage() {
    }

    public void openMainPage() {
    }

    public void onEnterGame() {
    }

    public void onCreateRole() {
    }

    public void onLevelUp() {
    }

    public int getLogoutType() {
        return 0;
    }
}

/*
 * Tests the service tab of the main screen: the tiles it lists, the weather it fetches for the
 * county a location fix names, the county id kept in Constant.CITYID, the location permission
 * flow, and tiles that need a login. openServiceTab grants coarse location, opens the tab, waits
 * for the tiles and then hands a failed fix straight to the fragment's listener, so the first
 * weather shown is the default county's. Later fixes are handed in through locate. The fields main
 * and service are set by openServiceTab or openTab and read by the other helpers, so one of those
 * two must run first.
 */
package com.veldato.yinjiang.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.activity.WebViewActivity;
import com.veldato.yinjiang.bridge.Page;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J33: the 服务 tab. The weather API's host is reached through the JVM's HTTP proxy setting, which
 * AppHost points at the backend stand-in (stub.backend.Weather answers for that host).
 */
@RunWith(RobolectricTestRunner.class)
public class ConveniceServiceFragmentTest {
    private MainActivity main;
    private ConveniceServiceFragment service;

    private void openServiceTab() {
        // Coarse location is granted before the main screen starts, unlike the denied test, where
        // the permission request is answered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = AppHost.launchToMain();
        openTab();
        AppHost.await(() -> AppHost.visibleTexts(service.getView()).contains("社保查询"), 10000);
        // The host has no location service: the fix is the failed one the client gives without it,
        // handed over here at once rather than whenever the client's own threads get to it.
        service.locationClient.unRegisterLocationListener(service.locationListener);
        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_INIT);
        service.locationListener.onLocationChanged(failed);
    }

    private void openTab() {
        // The fragment is found by type among the manager's fragments after the tab click; if
        // several match, the last one listed is kept.
        main.findViewById(R.id.thirdlayout).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConveniceServiceFragment) service = (ConveniceServiceFragment) f;
        }
    }

    private String shown(int id) {
        return ((TextView) service.getView().findViewById(id)).getText().toString();
    }

    private void awaitTemperature(String temperature) {
        // The temperature text is polled for up to 60000 ms, then the looper runs 500 ms more
        // before the other weather fields are read.
        AppHost.await(() -> shown(R.id.currentTemperature).equals(temperature), 60000);
        AppHost.run(500);
    }

    /** Hands the listener a fix as the AMap client delivers it. */
    private void locate(String province, String city, String district) {
        AMapLocation fix = new AMapLocation("lbs");
        // Error code 0 marks the fix as good, so its province, city and district are used to
        // choose the county.
        fix.setErrorCode(0);
        fix.setProvince(province);
        fix.setCity(city);
        fix.setDistrict(district);
        service.locationListener.onLocationChanged(fix);
    }

    /** Taps the service tile with this name. */
    private void tap(String name) {
        View tile = find(service.getView(), name);
        while (!(tile.getParent() instanceof RecyclerView)) tile = (View) tile.getParent();
        tile.performClick();
    }

    private static View find(View v, String text) {
        // Unlike SpecialTopicActivityTest's find, this one does not skip hidden views; it returns
        // the first TextView with exactly this text, depth first.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void serviceTabShowsTheServicesAndTheWeatherWhereTheUserIs() {
        openServiceTab();
        assertEquals("服务", shown(R.id.title));
        assertEquals("[政务服务, 社保查询, 公积金, 办事指南, 生活服务, 水电缴费, 公交查询]",
                AppHost.visibleTexts(service.getView().findViewById(R.id.convenienceServiceList)).toString());
        // No fix comes here: the failed fix means the default county.
        awaitTemperature("18");
        // With the failed fix the county id is 2998; the fix below moves it to 3030 with a
        // temperature of 25.
        assertEquals("2998", Constant.CITYID);

        locate("贵州省", "铜仁市", "印江土家族苗族自治县");
        awaitTemperature("25");
        assertEquals("3030", Constant.CITYID);
        assertEquals("晴", shown(R.id.weatherDescribe));
        assertEquals("17℃~29℃", shown(R.id.temperatureRange));
        assertEquals("118", shown(R.id.weatherPollutionIndex));
        assertEquals("轻度污染", shown(R.id.weatherPollution));

        tap("社保查询");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("社保查询", page.getStringExtra("title"));
        String base = "http://127.0.0.1:" + AppHost.backend().getPort() + "/";
        assertEquals(base + "page/service-s1", page.getStringExtra("url"));
        // This tile opens with url and title only; no token extra is added.
        assertFalse(page.hasExtra("token"));
    }

    @Test
    public void theTabComesBackRotatedAndTheOneThatWentAwayHearsNoMoreFixes() {
        openServiceTab();
        ConveniceServiceFragment gone = service;
        // AppHost.rotate returns the recreated main screen; by then the old fragment must have
        // left EventBus, and the tab is opened again to find the new fragment.
        main = AppHost.rotate(main);
        assertFalse(EventBus.getDefault().isRegistered(gone));
        openTab();
        AppHost.await(() -> AppHost.visibleTexts(service.getView()).contains("社保查询"), 10000);
        assertEquals("服务", shown(R.id.title));
    }

    @Test
    public void fixesTheTableDoesNotKnowGetTheDefaultCounty() {
        openServiceTab();
        // Each locate is followed by a wait for the temperature that fix should bring, so each
        // CITYID check sees the answer for that fix and not an earlier one.
        awaitTemperature("18");
        locate("贵州省", "铜仁市", "印江土家族苗族自治县");
        awaitTemperature("25");
        // A district outside the known table falls back to the default 2998, whether it lies in
        // another province or, below, in the same province.
        locate("浙江省", "杭州市", "西湖区");
        awaitTemperature("18");
        assertEquals("2998", Constant.CITYID);

        locate("贵州省", "铜仁市", "印江土家族苗族自治县");
        awaitTemperature("25");
        locate("贵州省", "六盘水市", "钟山区");
        awaitTemperature("18");
        assertEquals("2998", Constant.CITYID);

        // Beijing has an id of its own
        locate("北京市", "北京", "东城区");
        // No temperature is awaited for the Beijing fix; only a 1000 ms run precedes the check
        // that CITYID became 2.
        AppHost.run(1000);
        assertEquals("2", Constant.CITYID);
    }

    /** The user's answer to the permission dialog that the activity shows last, as the system delivers it. */
    private void answerPermissionDialog(int result) {
        // The names and one result per name are sent back through the activity's result path,
        // under the request code that the request used.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The @android:requestPermissions: who routes this result to the permission callback
        // instead of onActivityResult.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, answer);
    }

    @Test
    public void deniedLocationGetsTheDefaultCountyWithAWarning() {
        main = AppHost.launchToMain();
        // Answering the start-up request first leaves the tab's location request as the last one
        // recorded.
        answerPermissionDialog(PackageManager.PERMISSION_DENIED); // the camera, asked at start
        openTab();
        AppHost.run(300);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionDialog(PackageManager.PERMISSION_DENIED);
        assertEquals("拒绝权限可能导致某些功能的正常使用", ShadowToast.getTextOfLatestToast());
        // Denied location still leads to weather, for the default county.
        awaitTemperature("18");
    }

    @Test
    public void aServiceThatNeedsLoginOpensWithTheTokenOnceLoggedIn() {
        openServiceTab();
        // With no user logged in, this tile starts LoginActivity instead of the page; Page.logIn
        // completes it and sets Constant.usertoken.
        tap("公积金");
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Page.logIn(login, "13950000002");

        // The second tap, now logged in, opens the page with the token as an extra.
        tap("公积金");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constant.usertoken, page.getStringExtra("token"));
        // The page opened after the login hears of it.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Building the screen from that intent is enough for it to run nativeLoginFinished in the
        // page with the token.
        String script = Page.lastScript(screen.findViewById(R.id.webView));
        assertTrue(script.contains("\"nativeLoginFinished\"") && script.contains("[\"" + Constant.usertoken + "\"]"));
    }
}

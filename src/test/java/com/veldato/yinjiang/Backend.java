package com.veldato.yinjiang;

import com.veldato.module.common.Model.Constant;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stub.host.AppHost;

/** Requests the tests send to the backend stand-in themselves, as another client of the same server. */
public final class Backend {
    public static final String PASSWORD = "12345678";

    private Backend() {
    }

    /** A user with this phone and {@link #PASSWORD}, registered on first use. */
    public static String user(String phone) {
        return register(phone, PASSWORD);
    }

    /** Registers this phone with this password, as the register screen does, unless it is registered already. */
    public static String register(String phone, String password) {
        if (call("user/getRegisterCode", "{\"phone\":\"" + phone + "\"}").contains("\"status\":true")) {
            call("user/register", "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\",\"code\":\""
                    + AppHost.backend().lastSmsCode(phone) + "\"}");
        }
        return phone;
    }

    /** Runs the steps while the backend answers these app/ACTIONs with its gateway's error page, as when out of service. */
    public static void outOfService(Runnable steps, String... actions) {
        for (String action : actions) AppHost.backend().outOfService.add("/app/" + action);
        try {
            steps.run();
        } finally {
            for (String action : actions) AppHost.backend().outOfService.remove("/app/" + action);
        }
    }

    /** The backend stand-in's reply to app/ACTION with this JSON body, sent with the app's user token. */
    public static String call(String action, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.backend().getPort() + "/app/" + action).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("token", Constant.usertoken);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

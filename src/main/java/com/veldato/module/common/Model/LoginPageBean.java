/*
 * Holds the image addresses for the login screen: background, logo, the two field icons, and the
 * login and register buttons.
 */
package com.veldato.module.common.Model;

/** Images of the login screen, from the configuration. */
public class LoginPageBean {

    /**
     * All six are plain strings with no defaults, so a missing image comes back as null and a
     * caller needs its own fallback.
     */
    private String login_bg_url;
    private String login_logo_url;
    private String username_icon;
    private String password_icon;
    private String login_btn_url;
    private String register_btn_url;

    public String getLogin_bg_url() {
        return login_bg_url;
    }

    public String getLogin_logo_url() {
        return login_logo_url;
    }

    public String getUsername_icon() {
        return username_icon;
    }

    public String getPassword_icon() {
        return password_icon;
    }

    public String getLogin_btn_url() {
        return login_btn_url;
    }

    public String getRegister_btn_url() {
        return register_btn_url;
    }
}

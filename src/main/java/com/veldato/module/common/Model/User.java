/*
 * Holds the signed-in user's data. The identity fields (userid, token, loginType, openid and
 * phone) have getters only, so they are set only when the object is filled as a whole. The profile
 * fields (nickname, head_url, sex and age) can also be changed afterwards through setters.
 */
package com.veldato.module.common.Model;

/** The logged-in user, as login and automaticLogin return it. */
public class User {

    private String userid;
    private String token;
    private String loginType;
    private String openid;
    private String phone;
    private String nickname;
    private String head_url;
    private int sex;
    private int age;

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}

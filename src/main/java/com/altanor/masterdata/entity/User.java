/*
 * Holds a user's username, display name and email as mutable fields that start null. The setters
 * store values unchecked, and Example's signIn fills the email from the username.
 */
package com.altanor.masterdata.entity;

public class User {

    private String username;
    private String name;
    private String email;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

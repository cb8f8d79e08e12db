package com.altanor.moa.session;

import com.altanor.masterdata.entity.User;

// The signed-in user's session; delegatedBy is the username this user acts for, or null.
public class UserAccess {

    private User user;
    private String delegatedBy;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getDelegatedBy() {
        return delegatedBy;
    }

    public void setDelegatedBy(String delegatedBy) {
        this.delegatedBy = delegatedBy;
    }
}

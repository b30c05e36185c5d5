/*
 * Two user kinds with integer codes; getByCode(2) returns COMPANY, and a code that matches
 * neither, such as 0, returns null.
 */
package com.jaldelia.app.user;

public enum UserType {
    INSTALLER(1),
    COMPANY(2);

    private final int code;

    UserType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static UserType getByCode(int code) {
        for (UserType type : values()) {
            if (type.code == code) return type;
        }
        return null;
    }
}

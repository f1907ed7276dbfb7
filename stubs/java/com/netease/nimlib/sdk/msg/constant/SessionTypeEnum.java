// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.msg.constant;

/** Kind of conversation. */
public enum SessionTypeEnum {
    None(-1),
    P2P(0),
    Team(1),
    /** customer-service session */
    Ysf(10000);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this number; {@link #P2P} when none has it. */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return P2P;
    }
}

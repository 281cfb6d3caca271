package com.cybezo.process.approval.common;

/**
 * The restricted action an approval asks for; the server's behavior_type codes are 1 move,
 * 2 copy, 3 share, 4 download (see ApprovalUtils.toBehaviorType).
 */
public enum BehaviorType {
    Unknow(0),
    Move(1),
    Copy(2),
    Share(3),
    Download(4);

    public final int value;

    BehaviorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

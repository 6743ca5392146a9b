package com.youme.voiceengine;

/** Stand-in for the YouMe voice SDK's member change entry: a user who joined or left. */
public class MemberChange {
    public String userID;
    public boolean isJoin;

    @Override
    public String toString() {
        return userID + (isJoin ? " joined" : " left");
    }
}

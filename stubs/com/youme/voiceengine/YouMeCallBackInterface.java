package com.youme.voiceengine;

/** Stand-in for the YouMe voice SDK's callback (events, REST answers, members, broadcasts). */
public interface YouMeCallBackInterface {
    void onEvent(int event, int error, String channel, Object param);

    void onRequestRestAPI(int requestId, int errorCode, String query, String result);

    void onMemberChange(String channel, MemberChange[] changeList, boolean notifyMemChange);

    void onBroadcast(int type, String arg1, String arg2, String arg3, String arg4);
}

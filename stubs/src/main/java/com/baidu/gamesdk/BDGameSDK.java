// Stand-in for the platform sign-in SDK. Its floating window is not rebuilt: a run plays it by
// calling the kept listener, and sets the login state itself.
package com.baidu.gamesdk;

public class BDGameSDK {

    public static IResponse<Void> suspendWindowChangeAccountListener;
    public static boolean logined = false;

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        suspendWindowChangeAccountListener = listener;
    }

    public static boolean isLogined() {
        return logined;
    }
}

// Stand-in for the platform sign-in SDK's callback type; the real SDK is not in the project.
package com.baidu.gamesdk;

public interface IResponse<T> {

    void onResponse(int resultCode, String resultDesc, T extraData);
}

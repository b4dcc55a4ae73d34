// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer): what went wrong in a play (handed to IPlayer.OnErrorListener).
package com.aliyun.player.bean;

public class ErrorInfo {
}

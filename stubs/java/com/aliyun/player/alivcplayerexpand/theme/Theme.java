// Stand-in for the AlivcPlayerExpand demo module of the Aliyun player (com.aliyun.player.alivcplayerexpand): the player skin colours.
package com.aliyun.player.alivcplayerexpand.theme;

public enum Theme {
    Blue
}

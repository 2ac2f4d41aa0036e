package com.milario.prilelix.connectfriends.utils;

/**
 * Values shared by the chat screens.
 */
public class Constants {

    /** uuid of the signed-in user, set when a chat opens */
    public static String MY_UUID;
}

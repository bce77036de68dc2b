/*
 * Static map from a message's row number to its item, shared across the app.
 */
package com.gl.v100;

import java.util.HashMap;

/**
 * 已读入的消息（按库中的行号），防止同一条消息读入两次
 */
public class MessageCache
{
    public static final HashMap<Long, InformationMessages.Item> cache = new HashMap<Long, InformationMessages.Item>();
}

package com.tormedex.bean;

import java.io.Serializable;

/**
 * A server answer kept in the HTTP cache table under its call code.
 */
public class HttpCacheInfo implements Serializable {

    /**
     * The call code that the answer is looked up by.
     */
    public String key;
    /**
     * The answer body as text.
     */
    public String response;
}

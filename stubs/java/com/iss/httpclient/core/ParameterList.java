/* Replaces the maker's HTTP library's request parameter list (library not available): only the header parameters that callers add. */
package com.iss.httpclient.core;

import java.util.ArrayList;

public class ParameterList extends ArrayList<ParameterList.HeaderParam> {

    /** A request header. */
    public static class HeaderParam {
        public final String name;
        public final String value;

        public HeaderParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}

package com.altario.CircularData.p2g.data;

public class SessionConfig$SessionConfigBuilder {
    String host;
    String path;
    String token;
    String userId;
    String sessionKey;
    String cookie;

    /**
     * Only userId and sessionKey are set here; the other fields stay null.
     */
    public SessionConfig$SessionConfigBuilder(String userId, String sessionKey) {
        this.userId = userId;
        this.sessionKey = sessionKey;
    }
}

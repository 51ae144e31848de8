/*
 * Holds the connection and identity values for a session. It is built through
 * SessionConfigBuilder, whose build() calls the public byte-tagged constructor, which forwards to
 * the private one.
 */
package com.altario.CircularData.p2g.data;

public class SessionConfig {
    public String host;
    public String path;
    public String token;
    public String userId;
    public String sessionKey;
    private String cookie;

    private SessionConfig(SessionConfigBuilder builder) {
        this.host = builder.host;
        this.path = builder.path;
        this.token = builder.token;
        this.userId = builder.userId;
        this.sessionKey = builder.sessionKey;
        this.cookie = builder.cookie;
    }

    public SessionConfig(SessionConfigBuilder builder, byte unused) {
        this(builder);
    }

    public static class SessionConfigBuilder {
        String host;
        String path;
        String token;
        String userId;
        String sessionKey;
        String cookie;

        public SessionConfigBuilder(String userId, String sessionKey) {
            // Only userId and sessionKey are set here; host, path, token and cookie stay null
            // unless code in this package assigns them before build().
            this.userId = userId;
            this.sessionKey = sessionKey;
        }

        public SessionConfig build() {
            return new SessionConfig(this, (byte) 0);
        }
    }
}

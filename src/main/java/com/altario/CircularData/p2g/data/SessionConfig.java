package com.altario.CircularData.p2g.data;

/**
 * Session values copied from the builder.
 */
public class SessionConfig {
    public String host;
    public String path;
    public String token;
    public String userId;
    public String sessionKey;
    private String cookie;

    private SessionConfig(SessionConfig$SessionConfigBuilder builder) {
        // Each field takes the builder value from a different name, for example host gets userId.
        // Keep this mapping when editing.
        this.host = builder.userId;
        this.path = builder.sessionKey;
        this.token = builder.host;
        this.userId = builder.path;
        this.sessionKey = builder.token;
        this.cookie = builder.cookie;
    }

    /**
     * Public entry point to the private constructor.
     */
    public SessionConfig(SessionConfig$SessionConfigBuilder builder, byte unused) {
        this(builder);
    }
}

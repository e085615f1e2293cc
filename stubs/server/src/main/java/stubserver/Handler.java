// Part of the backend stand-in (stubs/server): one endpoint.
package stubserver;

/**
 * Answers one request path. Handlers run one at a time, so they may change the store freely.
 */
public interface Handler {
    Reply handle(Request req);
}

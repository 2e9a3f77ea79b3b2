/*
 * Callback contract for connection lifecycle events and for incoming server messages.
 */
package app.protocol;

public interface MessageHandler {

  void onConnect();

  void onDisconnect();

  void onMessage(ServerMessage message);
}

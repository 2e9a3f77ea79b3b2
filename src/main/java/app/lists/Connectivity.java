package app.lists;

import app.economy.ConnectionManager;

/**
 * Whether a session with the game server is up, and the user it runs under.
 */
public class Connectivity {

   public static String userId;

   /**
    * True once the connection manager reports the connected state (3).
    */
   public static boolean isOnline() {
      ConnectionManager manager = ConnectionManager.getInstance();
      return manager != null && manager.getState() == 3;
   }
}

package app.economy;

/**
 * The user as the game server knows it: the stored login (checksum1 the user name, checksum2 the
 * password), the user id and the supporter type the server gave.
 */
public class SessionInfo {

    public String checksum1;

    public String checksum2;

    public int userId;

    public int supporterType;
}

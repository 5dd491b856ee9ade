package welredex.message.server;

/**
 * Users listening for notifications.
 */
public interface UserRepository {
}

package welredex.common;

/**
 * Checks users for basic authentication (user/password).
 */
public class Authenticator
{
    /**
     * The authenticator of an environment that does no authentication of its own.
     */
    public static class NullAuthenticator extends Authenticator
    {
        private static final NullAuthenticator INSTANCE = new NullAuthenticator();
        
        public static Authenticator getInstance(boolean create)
        {
            return create ? new NullAuthenticator() : INSTANCE;
        }
    }
}

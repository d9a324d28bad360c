package jp.ralvenex.tareusa.us;

/** Application manifest permissions class.
 * 
 * This is where the permissions are declared.
 */
public final class Manifest {

    /**
     * Holds permission name strings, each prefixed with the application package.
     */
    public static final class permission {
        /**
         * Permission to use gcm service
         */
        public static final String C2D_MESSAGE="jp.ralvenex.tareusa.us.permission.C2D_MESSAGE";
    }
}

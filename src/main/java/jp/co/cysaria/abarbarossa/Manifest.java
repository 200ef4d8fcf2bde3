/*
 * Holds permission name constants, each a relative name beginning with ".permission.".
 */
package jp.co.cysaria.abarbarossa;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE=".permission.RECEIVE_ADM_MESSAGE";
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }
}

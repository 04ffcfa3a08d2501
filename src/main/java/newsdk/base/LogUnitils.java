/*
 * Writes a debug line under the fixed tag BTSDK_JAVA through BTLog.
 */
package newsdk.base;

public class LogUnitils {

    public static void printLog(String msg) {
        BTLog.d("BTSDK_JAVA", msg);
    }
}

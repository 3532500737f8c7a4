/*
 * Runs chmod 700 on a path as a separate process and does not wait for it to finish. A failure to
 * start the process is only printed.
 */
package com.alleFen.utils;

import java.io.IOException;

public class IoPermissionUtils {

    public static void setPermission(String fileName) {
        String[] command = {"chmod", "700", fileName};
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

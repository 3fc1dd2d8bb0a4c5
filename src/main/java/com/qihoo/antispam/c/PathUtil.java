package com.qihoo.antispam.c;

import java.io.File;

public class PathUtil {

    /**
     * The file reached from dir through each name in turn.
     */
    public static File join(File dir, String... names) {
        File file = dir;
        for (String name : names) {
            file = new File(file, name);
        }
        return file;
    }
}

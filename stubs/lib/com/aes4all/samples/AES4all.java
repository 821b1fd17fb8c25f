/* Stand-in for the AES4all media decrypter (the media it opens are hidden on purpose, so there
 * is no working decoder here): main copies the input file args[0] to the output file args[2]
 * unchanged, making the output's folders, and throws on any I/O error. */
package com.aes4all.samples;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AES4all {

    public static void main(String[] args) throws IOException {
        File out = new File(args[2]);
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot make folder " + parent);
        }
        Files.copy(new File(args[0]).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}

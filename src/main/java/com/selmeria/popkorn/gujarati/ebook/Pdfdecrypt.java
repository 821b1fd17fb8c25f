/* The real decryption of the ebooks is hidden on purpose and is not written here: main copies
 * the input file args[0] to the output file args[2] unchanged, making the output's folders, and
 * throws on any I/O error. */
package com.selmeria.popkorn.gujarati.ebook;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Called by BackgroundTask with {input, input, output, null}.
 */
public class Pdfdecrypt {

    public static void main(String[] args) throws IOException {
        File out = new File(args[2]);
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot make folder " + parent);
        }
        Files.copy(new File(args[0]).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}

/* Stand-in for the MuPDF library (a native PDF renderer that cannot be had here): it opens
 * the file, checks that it is a PDF and counts its pages; it renders nothing. Pages are the
 * page objects ("/Type /Page", not "/Pages") found in the file, in plain objects or in
 * Flate-compressed object streams. */
package com.artifex.mupdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm\\b");
    private static final Pattern STREAM_START = Pattern.compile("stream\\r?\\n");

    private final int pageCount;

    public MuPDFCore(String filename) throws Exception {
        byte[] data = Files.readAllBytes(new File(filename).toPath());
        // one char per byte, so text offsets are byte offsets
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new Exception("Cannot open document: " + filename + " is not a PDF");
        }
        int pages = countPages(text);
        Matcher objectStream = OBJECT_STREAM.matcher(text);
        while (objectStream.find()) {
            Matcher start = STREAM_START.matcher(text);
            if (start.find(objectStream.end())) {
                pages += countPages(inflate(data, start.end()));
            }
        }
        if (pages == 0) {
            throw new Exception("Cannot open document: no pages in " + filename);
        }
        pageCount = pages;
    }

    public int countPages() {
        return pageCount;
    }

    private static int countPages(String text) {
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        return pages;
    }

    private static String inflate(byte[] data, int offset) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, data.length - offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            // not a Flate stream: nothing to count in it
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}

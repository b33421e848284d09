/*
 * Stand-in for com.github.sisong.HPatch, HDiffPatch's JNI wrapper (native libhpatchz), which Maven
 * Central doesn't serve. Called member only: patch(old, diff, out). It applies diffs of its own
 * plain format, not HDiffPatch's:
 *
 *   "HGPD"                                    magic, 4 bytes
 *   int64 old length, int32 CRC-32 of old     the file the diff was made from
 *   int64 new length, int32 CRC-32 of new     the file it makes
 *   commands to the end of the diff:
 *     'C' int64 offset, int64 length          copy that range of old
 *     'A' int32 length, bytes                 add these bytes
 *
 * All numbers big-endian (DataOutputStream). A missing old file reads as empty.
 * Returns 0 when out was written, 1 for a malformed diff, 2 when old is not the diff's old file,
 * 3 when the result does not match, -1 on an I/O error.
 */
package com.github.sisong;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class HPatch {

    public static int patch(String oldFileName, String diffFileName, String outNewFileName) {
        try {
            File oldFile = new File(oldFileName);
            byte[] old = oldFile.exists() ? Files.readAllBytes(oldFile.toPath()) : new byte[0];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (DataInputStream diff = new DataInputStream(new FileInputStream(diffFileName))) {
                byte[] magic = new byte[4];
                diff.readFully(magic);
                if (!"HGPD".equals(new String(magic, "US-ASCII"))) {
                    return 1;
                }
                long oldLength = diff.readLong();
                int oldCrc = diff.readInt();
                long newLength = diff.readLong();
                int newCrc = diff.readInt();
                if (old.length != oldLength || crc(old) != oldCrc) {
                    return 2;
                }
                int command;
                while ((command = diff.read()) != -1) {
                    if (command == 'C') {
                        long offset = diff.readLong();
                        long length = diff.readLong();
                        if (offset < 0 || length < 0 || offset + length > old.length) {
                            return 1;
                        }
                        out.write(old, (int) offset, (int) length);
                    } else if (command == 'A') {
                        byte[] bytes = new byte[diff.readInt()];
                        diff.readFully(bytes);
                        out.write(bytes);
                    } else {
                        return 1;
                    }
                }
                byte[] result = out.toByteArray();
                if (result.length != newLength || crc(result) != newCrc) {
                    return 3;
                }
                try (FileOutputStream os = new FileOutputStream(outNewFileName)) {
                    os.write(result);
                }
                return 0;
            } catch (EOFException | NegativeArraySizeException e) {
                return 1;
            }
        } catch (IOException e) {
            return -1;
        }
    }

    private static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}

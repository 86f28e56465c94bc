package com.tornerel.tax.data.device.check;

import android.text.TextUtils;

import com.tornerel.tax.AdData2.Decryptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class RootChecker {
    public static String readStream(final BufferedInputStream is) {
        final byte[] buffer = new byte[512];
        final StringBuilder sb = new StringBuilder();
        try {
            int readCount;
            while ((readCount = is.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, readCount));
                if (readCount < 512) {
                    break;
                }
            }
        } catch (final Exception ignored) {
        }
        return sb.toString();
    }

    public static String execCommand(final String command) {
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        Process process = null;
        try {
            final Runtime runtime = Runtime.getRuntime();
            process = runtime.exec(Decryptor.decrypt(new byte[]{27, -128}, new byte[]{}));
            bufferedOutputStream = new BufferedOutputStream(
                    process.getOutputStream());
            bufferedInputStream = new BufferedInputStream(
                    process.getInputStream());
            bufferedOutputStream.write(command.getBytes());
            bufferedOutputStream.write(0x0a);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();

            final String output = readStream(bufferedInputStream);
            process.waitFor();
            return output;
        } catch (final Exception ignored) {
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (final IOException ignored) {
            }
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (final IOException ignored) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    public static boolean isRooted() {
        String uid = null;
        String listing = null;
        String[] lines = null;
        String formattedUid = "";
        int matchCount = 0;

        String output = execCommand(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        if (output != null && output.length() != 0) {
            int markerIndex = output.lastIndexOf(
                    Decryptor.decrypt(new byte[]{}, new byte[]{}));
            int uidEnd = output.lastIndexOf(Decryptor.decrypt(new byte[]{}, new byte[]{}));
            if (markerIndex >= 0) {
                uid = output.substring(markerIndex + 4, uidEnd <= 0 ? output.length() : uidEnd);
                try {
                    uid = uid.replaceAll("\n", "");
                    boolean correct = uid != null && uid.length() != 0;
                    if (correct) {
                        for (int i = 0; i < uid.length(); i++) {
                            if (!Character.isDigit(uid.charAt(i))) {
                                correct = false;
                                break;
                            } else {
                                correct = true;
                            }
                        }
                        if (correct) {
                            final int uidValue = Integer.valueOf(uid);
                            final int offsetUid = uidValue - android.os.Process.FIRST_APPLICATION_UID;
                            formattedUid = String.format(Decryptor.decrypt(new byte[]{},
                                    new byte[]{-25, 30}), offsetUid);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        if (TextUtils.isEmpty(formattedUid)) {
            return false;
        }

        listing = execCommand(Decryptor.decrypt(new byte[]{31, 10}, new byte[]{111, 121}));
        if (listing != null && !listing.isEmpty()) {
            lines = listing.split("\n");
            if (lines != null && lines.length > 0) {
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].contains(formattedUid)) {
                        final String lastField = lines[i].substring(
                                lines[i].lastIndexOf(" ") <= 0 ? 0 : lines[i].lastIndexOf(" ") + 1,
                                lines[i].length());
                        final String path = String.format(Decryptor.decrypt(new byte[]{},
                                new byte[]{6, 42}), lastField, Locale.getDefault());
                        File file = new File(path);
                        if (file.exists()) {
                            matchCount++;
                        }
                    }
                }

                if (matchCount > 1) {
                    return true;
                }
            }
        }
        return false;
    }
}

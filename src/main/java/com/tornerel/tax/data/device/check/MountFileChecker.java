package com.tornerel.tax.data.device.check;

import com.tornerel.tax.AdData2.Decryptor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MountFileChecker {
    public static String keyPrefix;

    static {
        keyPrefix = Decryptor.decrypt(new byte[]{}, new byte[]{-79, 115});
    }

    public static boolean hasMultipleMatches() {
        ArrayList<MountEntry> mountEntries = new ArrayList<>();

        BufferedReader reader = null;
        try {
            try {
                reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(Decryptor.decrypt(new byte[]{}, new byte[]{-88, 89}))), 1000);
            } catch (Exception ignored) {
                return false;
            }

            reader.readLine();

            String line;
            while ((line = reader.readLine()) != null) {
                mountEntries.add(
                        MountEntry.parse(line.split(Decryptor.decrypt(new byte[]{}, new byte[]{}))));
            }

            reader.close();

            int blockDeviceId = -1;
            for (MountEntry entry : mountEntries) {
                if (entry.start == 0) {
                    blockDeviceId = entry.id;
                    break;
                }
            }

            if (blockDeviceId != -1) {
                int found = 0;
                for (MountEntry entry : mountEntries) {
                    if (entry.start != 0 && entry.id == blockDeviceId) {
                        found++;
                    }
                }

                return found > 0;
            }

        } catch (Exception ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    public static boolean hasPositiveEntry() {
        BufferedReader reader = null;
        try {
            try {
                reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(Decryptor.decrypt(new byte[]{}, new byte[]{})))
                        , 1000);
            } catch (Exception ignored) {
                return false;
            }

            try {
                String line;

                boolean found = false;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > keyPrefix.length() &&
                            line.substring(0, keyPrefix.length())
                                    .equalsIgnoreCase(keyPrefix)) {
                        found = Integer.decode(
                                line.substring(keyPrefix.length() + 1).trim()) > 0;
                        break;
                    }
                }

                return found;
            } catch (Exception ignored) {
                return false;
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static class MountEntry {
        public long start;
        public int id;

        public MountEntry(String majorId, String start, String id) {
            Integer.parseInt(majorId, 16);
            this.start = Long.parseLong(start, 16);
            this.id = Integer.parseInt(id, 16);
        }

        public static MountEntry parse(String[] mountInfo) {
            // a line needs at least fifteen columns
            String lastColumn = mountInfo[14];
            return new MountEntry(mountInfo[1],
                    mountInfo[2], mountInfo[3]);
        }
    }
}

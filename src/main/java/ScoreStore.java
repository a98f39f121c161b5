/*
 * Keeps the whole "Score" record in a static byte array. Getters fill it once through loadRecord,
 * and setters write the full block back through saveRecord. Numbers are packed as four bytes of
 * seven bits each, so a value keeps its low 28 bits and every byte stays non-negative when read
 * back as a signed byte. openStore and closeStore count nested opens, so a save made while the
 * store is already open reuses the same handle. A store with no records is seeded with a zeroed
 * record and the default tables.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one 1622-byte block as record 1 of the "Score" store. Bytes 0–1599 hold high scores (10
 * levels × 5 places × 32 bytes), 1600–1604 hold the running cup's round, wok class, driver and
 * wok and the titan wok flag, and 1605–1620 hold the running cup's four totals.
 */
public class ScoreStore {
    /**
     * Handle shared by nested openStore calls; it is closed and cleared when openCount returns to
     * zero.
     */
    private static RecordStore store;
    private static int openCount;
    
    /**
     * record structure:
     * offset length bits description
     *      0      4     28 score (first place)
     *      4      1      7 name length (first place)
     *      5     27     <name> (first place)
     *    32      4     28 score (second place)
     *     ...
     */
    private static boolean loaded;
    private static byte[] data;
    private static final String[] defaultNames = {
        "Stefan",
        "Elton",
        "Herb",
        "Klaus",
        "Alfonso",
    };
    /**
     * Rows are levels and columns are places, first place highest; rows 0 and 5 use the larger
     * set.
     */
    private static final int defaultScores[][] = {
        {3500, 3000, 2500, 2000, 1500},
        {1000,  900,  800,  700,  600},
        {1000,  900,  800,  700,  600},
        {1000,  900,  800,  700,  600},
        {1000,  900,  800,  700,  600},
        {3500, 3000, 2500, 2000, 1500},
        {1000,  900,  800,  700,  600},
        {1000,  900,  800,  700,  600},
        {1000,  900,  800,  700,  600},
        {1000,  900,  800,  700,  600},
    };
    
    static {
        store = null;
        openCount = 0;
        loaded = false;
        data = new byte[1622];
    }

    public static int getCupRoundsDone() {
        loadRecord();
        return data[1600];
    }

    public static void setCupRoundsDone(int i) {
        data[1600] = (byte) i;
        saveRecord();
    }
    
    public static int getCupWokClass() {
        loadRecord();
        return data[1601];
    }

    public static void setCupWokClass(int i) {
        data[1601] = (byte) i;
        saveRecord();
    }

    public static int getCupDriver() {
        loadRecord();
        return data[1602];
    }
    
    public static void setCupDriver(int driver) {
        data[1602] = (byte) driver;
        saveRecord();
    }

    public static int getCupWok() {
        loadRecord();
        return data[1603];
    }
    
    public static void setCupWok(int i) {
        data[1603] = (byte) i;
        saveRecord();
    }

    public static int[] getCupTotals() {
        // 32 * 5 * 10 + 5 = 1605, the first byte after the five one-byte fields.
        int base = (4 + 1 + 27) * 5 * 10 + 1 + 1 + 1 + 1 + 1;
        loadRecord();
        int[] res = new int[4];
        for (int i = 0; i < 4; i++) {
            // Inverse of setCupTotals, highest seven bits first: bytes 0, 0, 27, 44 give 27×128+44
            // = 3500.
            res[i] = data[base + 0 + i * 4] << 21 | data[base + 1 + i * 4] << 14
                | data[base + 2 + i * 4] << 7 | data[base + 3 + i * 4];
        }
        return res;
    }

    public static void setCupTotals(int[] v) {
        int base = (4 + 1 + 27) * 5 * 10 + 1 + 1 + 1 + 1 + 1;
        for (int i = 0; i < 4; i++) {
            data[base + 0 + i * 4] = (byte) (v[i] >> 21 & 0x7f);
            data[base + 1 + i * 4] = (byte) (v[i] >> 14 & 0x7f);
            data[base + 2 + i * 4] = (byte) (v[i] >> 7 & 0x7f);
            data[base + 3 + i * 4] = (byte) (v[i] & 0x7f);
        }
        saveRecord();
    }

    public static boolean isTitanWokUnlocked() {
        loadRecord();
        if (data[1604] != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public static void setTitanWokUnlocked(boolean v) {
        int i = v ? 1 : 0;
        data[1604] = (byte) i;
        saveRecord();
    }
    
    public static int getScore(int place, int level) {
        // Each level holds five 32-byte places, so level 2 place 3 starts at 2×160+3×32 = 416.
        int start = place * 32 + level * 32 * 5;
        loadRecord();
        return data[start + 0] << 21 | data[start + 1] << 14 | data[start + 2] << 7 | data[start + 3];
    }
    
    public static String getName(int place, int level) {
        int start = place * 32 + level * 32 * 5;
        loadRecord();
        if (data[start + 4] != 0) {
            return new String(data, start + 5, data[start + 4]);
        } else {
            return new String("");
        }
    }
    
    public static void saveEntry(int place, int score, String name, boolean persist, boolean shift, int level) {
        int start = place * 32 + level * 32 * 5;
        if (shift) {
            // Moves places place..3 down one slot and drops place 4; for place 1 it copies 96
            // bytes, so the old places 1, 2 and 3 become 2, 3 and 4.
            System.arraycopy(data, start, data, start + 32, (5 - place - 1) * 32);
        }
        data[start + 0] = (byte) (score >> 21 & 0x7f);
        data[start + 1] = (byte) (score >> 14 & 0x7f);
        data[start + 2] = (byte) (score >> 7 & 0x7f);
        data[start + 3] = (byte) (score & 0x7f);
        byte[] bn = name.getBytes();
        // Names are capped at 27 bytes. Bytes past the new length keep old content, but getName
        // reads only up to the length byte.
        int l = bn.length > 27 ? 27 : bn.length;
        data[start + 4] = (byte) l;
        for (int i = 0; i < l; i++) {
            data[start + 5 + i] = bn[i];
        }
        // With persist false, the seeding loop fills places in memory and writes the record once
        // per level.
        if (persist) {
            saveRecord();
        }
    }

    private static void openStore() throws RecordStoreException {
        openCount++;
        if (store == null) {
            store = RecordStore.openRecordStore("Score", true);
        }
        // A new store first gets a zeroed 1622-byte record as record 1. The persisting saveEntry
        // for each level calls openStore again; because a record now exists, that nested call only
        // raises openCount and does not reseed.
        if (store.getNumRecords() == 0) {
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
            store.addRecord(data, 0, data.length);
            for (int lvl = 0; lvl < 10; lvl++) {
                for (int place = 0; place < 4; place++) {
                    saveEntry(place, defaultScores[lvl][place], defaultNames[place], false, true, lvl);
                }
                saveEntry(4, defaultScores[lvl][4], defaultNames[4], true, true, lvl);
            }
        }
    }

    private static void closeStore() throws RecordStoreException {
        openCount--;
        // Only the outermost close releases the handle, so the nested open made while seeding does
        // not close the store under the outer call.
        if (openCount == 0 && store != null) {
            store.closeRecordStore();
            store = null;
        }
    }
    
    private static void saveRecord() {
        try {
            // The inner finally keeps openCount balanced when setRecord throws. The exception is
            // then dropped, so the array stays changed but is not stored.
            try {
                openStore();
                store.setRecord(1, data, 0, data.length);
            } finally {
                closeStore();
            }
        } catch (RecordStoreException ex) {
        }
    }

    private static void loadRecord() {
        if (loaded) {
            return;
        }
        try {
            try {
                openStore();
                store.getRecord(1, data, 0);
            } finally {
                closeStore();
            }
        } catch (RecordStoreException ex) {
            return;
        }
        // loaded is set only after a successful read, so after a failure the next getter tries
        // again.
        loaded = true;
    }
}

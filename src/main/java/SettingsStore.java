/*
 * Reads and writes two settings in the "Settings" record store: record 1 holds the sound flag as
 * one 'F' or 'T' byte, and record 3 holds the volume as one byte. Each read or write opens the
 * store, seeds it if empty, and closes it again. The getters read once and then return the cached
 * field.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore {
    /**
     * Index 0 is false and 1 is true, so a boolean maps directly to the offset of the byte
     * written.
     */
    private static final byte[] booleanValues = new byte[] { 'F', 'T' };
    private static final byte[] intValues = new byte[] { 50 };
    private static RecordStore store = null;

    private static boolean soundEnabled;
    private static boolean flagLoaded = false;
    private static boolean soundLoaded = false;
    private static boolean volumeLoaded = false;
    private static int volume = 0;
    
    public static boolean isSoundEnabled() {
        if (!soundLoaded) {
            try {
                soundEnabled = readBoolean(1);
                soundLoaded = true;
            } catch (Exception e) {
                // A failed read returns false without setting soundLoaded, so the next call tries
                // the store again.
                return false;
            }
        }
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean value) {
        try {
            writeBoolean(1, value);
        } catch (Exception e) {
        }
        // The cache is updated even if the write failed. soundLoaded is left unchanged, so before
        // the first successful read the getter still goes to the store.
        soundEnabled = value;
    }
    
    public static int getVolume() {
        if (!volumeLoaded) {
            try {
                volume = readInt(3);
                volumeLoaded = true;
            } catch (Exception e) {
                return -1;
            }
        }
        return volume;
    }

    public static void setVolume(int value) {
        // Clamped to 0–100 so the value fits the single signed byte that writeInt stores.
        if (value <= 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        try {
            writeInt(3, value);
        } catch (Exception e) {
        }
        volume = value;
    }
    
    private static void openStore() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore("Settings", true);
        }
        if (store.getNumRecords() == 0) {
            // Records 1 and 2 are seeded with 'T' and record 3 with 50, so sound starts enabled at
            // volume 50.
            store.addRecord(booleanValues, 1, 1);
            store.addRecord(booleanValues, 1, 1);
            store.addRecord(intValues, 0, 1);
        }
    }
    
    private static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }
    
    private static boolean readBoolean(int id) throws RecordStoreException {
        boolean flag = false;
        openStore();
        byte[] record = store.getRecord(id);
        if (record != null && record.length == 1) {
            // A record of another length, or any byte other than 'T', reads as false.
            flag = record[0] == booleanValues[1];
        }
        closeStore();
        return flag;
    }

    public static void writeBoolean(int id, boolean flag) throws RecordStoreException {
        openStore();
        store.setRecord(id, booleanValues, flag ? 1 : 0, 1);
        closeStore();
    }

    private static int readInt(int id) throws RecordStoreException {
        byte value = intValues[0];
        openStore();
        byte[] record = store.getRecord(id);
        if (record != null && record.length == 1) {
            // A record of another length falls back to the seeded 50.
            value = record[0];
        }
        closeStore();
        return value;
    }

    public static void writeInt(int id, int value) throws RecordStoreException {
        byte[] v = new byte[] { (byte) value };
        openStore();
        store.setRecord(id, v, 0, 1);
        closeStore();
    }
}

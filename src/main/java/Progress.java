import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// ------------------------------------------------------------------
// Progress: how many levels of each board are open, kept in a record
// store so that it outlives the MIDlet
// ------------------------------------------------------------------

final class Progress {
    private static final String STORE_NAME = "FlowTrix";
    // levels 1 to unlockedNNN are open on the 5x5 (100), 6x6 (101) and 7x7 (102) boards
    int unlocked100 = 1;
    int unlocked101 = 1;
    int unlocked102 = 1;
    boolean paused;

    /**
     * Reads the counts saved before; with no store yet every board opens at level 1.
     */
    Progress() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            this.unlocked100 = in.readInt();
            this.unlocked101 = in.readInt();
            this.unlocked102 = in.readInt();
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the three counts as the store's one record. create makes the store if it is missing.
     */
    final void save(boolean create) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.unlocked100);
            out.writeInt(this.unlocked101);
            out.writeInt(this.unlocked102);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, create);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }
}

package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class StoreCheck {

    // Returns true when the record store did not exist yet; it is created in that case.
    public static boolean isFirstRun() throws RecordStoreException, IOException {
        try {
            RecordStore store = RecordStore.openRecordStore("SCRATCHMMS", false);
            store.closeRecordStore();
            return false;
        } catch (RecordStoreException ex) {
            RecordStore.openRecordStore("SCRATCHMMS", true);
            return true;
        }
    }
}

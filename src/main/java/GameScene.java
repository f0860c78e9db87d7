import javax.microedition.rms.RecordStore;

/**
 * The play session: whether the session's music follows the stage, and the stored checkpoint and
 * position. The progress outlives a run in one record store record: the checkpoint (the mode of
 * the stage reached) and whether the game has been finished.
 */
public class GameScene {
   private static final String STORE = "progress";

   public int musicFlag;
   public int checkpoint;
   public int position;

   /**
    * Starts a session whose music follows the stage, at the stored progress: a checkpoint above 1
    * sets GameScreen2.mode, and a finished game sets game.resumeState to 1.
    */
   public void start() {
      musicFlag = 1;
      try {
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         if(store.getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            checkpoint = record[0];
            if(checkpoint > 1) {
               GameScreen2.mode = record[0];
            }
            if(record[1] == 1) {
               Game.game.resumeState = 1;
            }
         }
         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println("Error: " + e);
      }
   }

   /** Forgets the checkpoint and the position, and stores stage 1, not finished. */
   public void reset() {
      checkpoint = 0;
      position = 0;
      save(1, false);
   }

   /** Stores the stage reached (a GameScreen2.mode) and whether the game has been finished. */
   public void save(int stage, boolean finished) {
      byte[] record = { (byte)stage, (byte)(finished ? 1 : 0) };
      try {
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         if(store.getNumRecords() > 0) {
            store.setRecord(1, record, 0, record.length);
         } else {
            store.addRecord(record, 0, record.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println("Error: " + e);
      }
   }
}

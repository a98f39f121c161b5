/*
 * Checks ScoreStore's record layout and SettingsStore's defaults on the emulator's record stores,
 * in name order. Ten highscore tables take 160 bytes each and fill bytes 0 to 1599. Five option
 * bytes follow at 1600, then the cup totals. Every stored byte keeps only 7 bits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** ScoreStore and SettingsStore on the emulator's record stores. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoresTest extends GameHarness {

  @Test
  public void a_scoreTablesAreSeededBestFirst() {
    String[] names = { "Stefan", "Elton", "Herb", "Klaus", "Alfonso" };
    for (int table = 0; table < 10; table++) {
      // Tables 0 and 5 start at 3500 and drop 500 per place; the others start at 1000 and drop
      // 100.
      int top = table % 5 == 0 ? 3500 : 1000;
      for (int place = 0; place < 5; place++) {
        assertEquals(names[place], ScoreStore.getName(place, table));
        assertEquals(top - place * (top == 3500 ? 500 : 100), ScoreStore.getScore(place, table));
      }
    }
  }

  @Test
  public void insertShiftsTheLowerPlacesDownAndDropsTheLast() throws Exception {
    // Inserting at place 1 of table 3 pushes Elton, Herb and Klaus down one place and drops
    // Alfonso. Table 4 is untouched.
    ScoreStore.saveEntry(1, 950, "Neu", true, true, 3);
    assertEquals("Stefan", ScoreStore.getName(0, 3));
    assertEquals("Neu", ScoreStore.getName(1, 3));
    assertEquals(950, ScoreStore.getScore(1, 3));
    assertEquals("Elton", ScoreStore.getName(2, 3));
    assertEquals("Klaus", ScoreStore.getName(4, 3));
    assertEquals(700, ScoreStore.getScore(4, 3));
    assertEquals("Stefan", ScoreStore.getName(0, 4));
    RecordStore store = RecordStore.openRecordStore("Score", false);
    byte[] record = store.getRecord(1);
    store.closeRecordStore();
    // Table 3's block starts at 3 × 160 = 480; byte 36 into it must read 3.
    assertEquals(3, record[3 * 160 + 32 + 4]);
  }

  @Test
  public void scoresAndCupTotalsKeep28BitsIn7BitBytes() throws Exception {
    // 0xfffffff is the largest 28-bit value, four 7-bit bytes.
    ScoreStore.saveEntry(0, 0xfffffff, "Max", true, false, 9);
    assertEquals(0xfffffff, ScoreStore.getScore(0, 9));
    int[] totals = { 0, 127, 128, 0xfffffff };
    ScoreStore.setCupTotals(totals);
    assertArrayEquals(totals, ScoreStore.getCupTotals());
    RecordStore store = RecordStore.openRecordStore("Score", false);
    byte[] record = store.getRecord(1);
    store.closeRecordStore();
    // No byte uses its top bit.
    for (byte b : record) assertTrue(b >= 0);
    // The totals start at 1605, four bytes each, so 1613 holds the third total: 128 becomes 0, 0,
    // 1, 0, high byte first.
    assertArrayEquals(new byte[] { 0, 0, 1, 0 }, java.util.Arrays.copyOfRange(record, 1613, 1617));
  }

  @Test
  public void optionBytesAreStoredInTheRecord() throws Exception {
    ScoreStore.setCupRoundsDone(2);
    ScoreStore.setCupWokClass(1);
    ScoreStore.setCupDriver(3);
    ScoreStore.setCupWok(2);
    ScoreStore.setTitanWokUnlocked(true);
    RecordStore store = RecordStore.openRecordStore("Score", false);
    byte[] record = store.getRecord(1);
    store.closeRecordStore();
    // In order: rounds done, wok class, driver, wok, and the Titan flag.
    assertArrayEquals(new byte[] { 2, 1, 3, 2, 1 }, java.util.Arrays.copyOfRange(record, 1600, 1605));
    assertEquals(1622, record.length);
  }

  @Test
  public void settingsDefaultToSoundOnAtHalfVolumeAndClampTheVolume() throws Exception {
    assertTrue(SettingsStore.isSoundEnabled());
    assertEquals(50, SettingsStore.getVolume());
    // Volume is clamped to 0 to 100, and the value is stored as the first byte of record 3.
    SettingsStore.setVolume(130);
    assertEquals(100, SettingsStore.getVolume());
    SettingsStore.setVolume(-10);
    assertEquals(0, SettingsStore.getVolume());
    SettingsStore.setVolume(70);
    RecordStore store = RecordStore.openRecordStore("Settings", false);
    assertEquals(70, store.getRecord(3)[0]);
    store.closeRecordStore();
  }
}

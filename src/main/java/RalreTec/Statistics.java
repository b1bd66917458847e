/*
 * Keeps lifetime match and point totals and win and loss streaks in static fields shared with the
 * menus. load fills them once at startup from record 1 of the "BgStats" store; update applies one
 * result and rewrites the whole record. Both methods handle the same eight ints in the same order,
 * so changing one requires changing the other. Storage errors are ignored, leaving the in-memory
 * values as they are.
 */
package RalreTec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Statistics {
    
    public static int matchesWon, matchesLost, pointsWon, pointsLost;
    public static int longestWinningStreak, longestLoosingStreak;
    public static int currentWinningStreak, currentLoosingStreak;

    public static final void load() {
        try {
            // Throws when the store does not exist yet, so a first run keeps every counter at
            // zero.
            RecordStore statsStore = RecordStore.openRecordStore("BgStats", false);
            byte[] data = statsStore.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            matchesWon = dis.readInt();
            matchesLost = dis.readInt();
            pointsWon = dis.readInt();
            pointsLost = dis.readInt();
            longestWinningStreak = dis.readInt();
            longestLoosingStreak = dis.readInt();
            currentWinningStreak = dis.readInt();
            currentLoosingStreak = dis.readInt();
            dis.close();
            statsStore.closeRecordStore();
        } catch (Exception e) { }
    }

    /**
     * If both flags are true, only the win is counted; if neither is set, only points change.
     * Example: after two wins, a loss sets currentWinningStreak to 0 and currentLoosingStreak to
     * 1, and raises longestLoosingStreak to at least 1.
     */
    public static final void update(boolean matchWon, boolean matchLost, int _pointsWon, int _pointsLost) {
        if (matchWon) {
            matchesWon++;
            currentWinningStreak++;
            currentLoosingStreak = 0;
            longestWinningStreak = Math.max(longestWinningStreak, currentWinningStreak);
        } else if (matchLost) {
            matchesLost++;
            currentLoosingStreak++;
            currentWinningStreak = 0;
            longestLoosingStreak = Math.max(longestLoosingStreak, currentLoosingStreak);
        }
        pointsWon += _pointsWon;
        pointsLost += _pointsLost;
        /* Save results */
        try {
            RecordStore statsStore = RecordStore.openRecordStore("BgStats", true);
            /* Write data */
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(matchesWon);
            dos.writeInt(matchesLost);
            dos.writeInt(pointsWon);
            dos.writeInt(pointsLost);
            dos.writeInt(longestWinningStreak);
            dos.writeInt(longestLoosingStreak);
            dos.writeInt(currentWinningStreak);
            dos.writeInt(currentLoosingStreak);
            dos.close();
            // Always stores everything as record 1, replacing the previous snapshot.
            if (statsStore.getNumRecords() > 0) statsStore.setRecord(1, baos.toByteArray(), 0, baos.size());
            else statsStore.addRecord(baos.toByteArray(), 0, baos.size());
            statsStore.closeRecordStore();
        } catch (Exception e) { }
    }
    
}

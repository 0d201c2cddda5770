/*
 * Checks ScoreUtility's board lookups and contract scoring against worked bridge scores. Most
 * cases go through north, which fixes North as both arguments, so only the board, contract, tricks
 * and doubling vary. The cross-checks and the last test vary the two seats. The second seat is the
 * declarer, whose side's vulnerability on the board sets the bonuses and penalties. The first seat
 * picks whose side the returned score is for, so the score is negated when that seat defends.
 */
package com.cyrevex.android.bridgebuddy;

import static com.cyrevex.android.bridgebuddy.ScoreUtility.Doublity.Double;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Doublity.Redouble;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Doublity.Undouble;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Seat.East;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Seat.North;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Seat.South;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Seat.West;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Suite.Club;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Suite.Diamond;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Suite.Heart;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Suite.NoTrump;
import static com.cyrevex.android.bridgebuddy.ScoreUtility.Suite.Spade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyrevex.android.bridgebuddy.ScoreUtility.Doublity;
import com.cyrevex.android.bridgebuddy.ScoreUtility.Suite;

import org.junit.Test;

public class ScoreUtilityTest {

    /** North plays the board and declares; board 1 is vulnerable for nobody, board 4 for both. */
    private static int north(int board, int level, Suite suit, int tricks, Doublity doub) {
        return ScoreUtility.CalculateScore(board, North, North, level, suit, tricks, doub);
    }

    @Test
    public void vulnerabilityAndDealerByBoardNumber() {
        // Index 0 is the empty text for board 0. Board 17 shows "None" again, like board 1, so the
        // lookup repeats after 16 boards.
        String[] vul = {"", "None", "N - S", "E - W", "Both", "N - S", "E - W", "Both", "None",
                "E - W", "Both", "None", "N - S", "Both", "None", "N - S", "E - W", "None"};
        for (int board = 0; board < vul.length; board++) {
            assertEquals("board " + board, vul[board], ScoreUtility.findVulnerabilityDescription(board));
        }
        // Dealer follows the board number mod 4, so boards 0 and 4 both give West.
        String[] dealer = {"West", "North", "East", "South", "West", "North"};
        for (int board = 0; board < dealer.length; board++) {
            assertEquals(dealer[board], ScoreUtility.findDealerDescription(board));
        }
        // the vulnerability of the declaring side sets the bonus: board 2 is N-S, board 3 E-W
        assertEquals(620, ScoreUtility.CalculateScore(2, North, South, 4, Heart, 10, Undouble));
        // East declares on board 2 without vulnerability, so the same 4H made scores 120 + 300 =
        // 420 instead of 620.
        assertEquals(420, ScoreUtility.CalculateScore(2, East, East, 4, Heart, 10, Undouble));
        assertEquals(420, ScoreUtility.CalculateScore(3, North, North, 4, Heart, 10, Undouble));
        assertEquals(620, ScoreUtility.CalculateScore(3, West, West, 4, Heart, 10, Undouble));
        // Board 0 has a description but no vulnerability for scoring, so the call must throw
        // IllegalArgumentException; the empty catch is the passing path.
        try {
            north(0, 1, Club, 7, Undouble);
            fail("board 0 has no vulnerability");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void madeContractsWithBonusesAndOvertricks() {
        assertEquals(110, north(1, 2, Spade, 8, Undouble));   // part score: 60 + 50
        assertEquals(90, north(1, 1, NoTrump, 7, Undouble));  // 40 + 50
        assertEquals(150, north(1, 1, NoTrump, 9, Undouble)); // two overtricks at 30
        assertEquals(130, north(1, 3, Diamond, 10, Undouble)); // minor overtrick at 20
        assertEquals(400, north(1, 3, NoTrump, 9, Undouble)); // game: 100 + 300
        assertEquals(600, north(4, 3, NoTrump, 9, Undouble)); // vulnerable game: 100 + 500
        // 5C made: 5 × 20 = 100 trick score, plus 300 for a non-vulnerable game.
        assertEquals(400, north(1, 5, Club, 11, Undouble));
        assertEquals(420, north(1, 4, Heart, 10, Undouble));
        // 4H with one overtrick: 420 + 30.
        assertEquals(450, north(1, 4, Heart, 11, Undouble));
        assertEquals(980, north(1, 6, Spade, 12, Undouble));  // small slam 500
        assertEquals(1430, north(4, 6, Spade, 12, Undouble)); // small slam 750
        assertEquals(1520, north(1, 7, NoTrump, 13, Undouble)); // grand slam 1000
        assertEquals(2220, north(4, 7, NoTrump, 13, Undouble)); // grand slam 1500
    }

    /**
     * Doubled tricks count twice and redoubled tricks four times, so a doubled or redoubled part
     * contract can reach game. For 2H doubled, 2 × 30 × 2 = 120, so it scores 120 + 300 + 50 =
     * 470.
     */
    @Test
    public void doubledAndRedoubledMade() {
        assertEquals(470, north(1, 2, Heart, 8, Double));     // 120 is game, + 50 for the double
        assertEquals(140, north(1, 1, Club, 7, Double));      // 40 + 50 + 50
        assertEquals(380, north(4, 1, NoTrump, 8, Double));   // 80 + 50 + 50 + 200 overtrick
        assertEquals(240, north(1, 1, Club, 8, Double));      // 40 + 50 + 50 + 100 overtrick
        assertEquals(640, north(1, 2, Spade, 8, Redouble));   // 240 + 100 + 300
        assertEquals(630, north(4, 1, Club, 8, Redouble));    // 80 + 100 + 50 + 400 overtrick
        assertEquals(1080, north(1, 4, Spade, 11, Redouble)); // 480 + 100 + 300 + 200 overtrick
    }

    @Test
    public void undertricksVulnerableAndNot() {
        // Undoubled undertricks cost 50 each, or 100 vulnerable. Doubled and not vulnerable, they
        // cost 100, 200, 200, then 300 each from the fourth. Doubled and vulnerable, they cost
        // 200, then 300 each.
        int[] plain = {-50, -100, -150}, plainVul = {-100, -200, -300};
        int[] doubled = {-100, -300, -500, -800, -1100}, doubledVul = {-200, -500, -800, -1100, -1400};
        // Every case plays 4H, so taking 10 - down tricks gives exactly that many undertricks. The
        // undoubled checks stop at 3 because plain and plainVul hold three entries.
        for (int down = 1; down <= 5; down++) {
            if (down <= 3) {
                assertEquals(plain[down - 1], north(1, 4, Heart, 10 - down, Undouble));
                assertEquals(plainVul[down - 1], north(4, 4, Heart, 10 - down, Undouble));
            }
            assertEquals(doubled[down - 1], north(1, 4, Heart, 10 - down, Double));
            assertEquals(doubledVul[down - 1], north(4, 4, Heart, 10 - down, Double));
            // Redoubled undertricks are expected to be exactly twice the doubled figure at each
            // step.
            assertEquals(2 * doubled[down - 1], north(1, 4, Heart, 10 - down, Redouble));
            assertEquals(2 * doubledVul[down - 1], north(4, 4, Heart, 10 - down, Redouble));
        }
        // 7NT needs 13 tricks, so zero tricks is 13 undertricks at 50: -650.
        assertEquals(-650, north(1, 7, NoTrump, 0, Undouble)); // every trick lost
    }

    @Test
    public void signForTheDefendingSide() {
        // North and South share the declarer's score, while East and West get it negated.
        assertEquals(420, ScoreUtility.CalculateScore(1, North, North, 4, Heart, 10, Undouble));
        assertEquals(420, ScoreUtility.CalculateScore(1, South, North, 4, Heart, 10, Undouble));
        assertEquals(-420, ScoreUtility.CalculateScore(1, East, North, 4, Heart, 10, Undouble));
        assertEquals(-420, ScoreUtility.CalculateScore(1, West, North, 4, Heart, 10, Undouble));
        // South declares 3NT doubled and vulnerable on board 4 and takes 7 tricks, so 2 down costs
        // 200 + 300 = 500: North loses it, East gains it.
        assertEquals(-500, ScoreUtility.CalculateScore(4, North, South, 3, NoTrump, 7, Double));
        assertEquals(500, ScoreUtility.CalculateScore(4, East, South, 3, NoTrump, 7, Double));
        // South takes 8 tricks in 4S on non-vulnerable board 1, so 2 down pays the defending West
        // 100.
        assertEquals(100, ScoreUtility.CalculateScore(1, West, South, 4, Spade, 8, Undouble));
    }
}

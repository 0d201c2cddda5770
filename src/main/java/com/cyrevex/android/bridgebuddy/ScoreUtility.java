/*
 * Provides static helpers for contract bridge scoring and board details. CalculateScore is the
 * entry point: it derives the declarer's vulnerability from the board number. For a made contract
 * it then sums contract points, overtricks, slam, double and game bonuses; for a failed one it
 * takes the undertrick penalty. Finally it flips the sign when the scoring seat is not on the
 * declarer's side. The other methods map board numbers to dealer and vulnerability text, and
 * convert between seats, suits, doubling states, strings and indexes.
 */
package com.cyrevex.android.bridgebuddy;

import com.cyrevex.android.bridgebuddy.CustomWidget.ToggleImageButtonGroup;

public class ScoreUtility {
    public static enum Suite {
        Spade,
        Diamond,
        Heart,
        Club,
        NoTrump
    }

    public static enum Seat  {
        North,
        South,
        East,
        West
    }

    public static enum Doublity {
        Undouble,
        Double,
        Redouble
    }

    /**
     * True for the same seat or for partners, North with South and East with West.
     */
    private static boolean isTeam(Seat one, Seat another) {
        if ((one == another)
                ||(one == Seat.North && another == Seat.South)
                ||(one == Seat.South && another == Seat.North)
                ||(one == Seat.East && another == Seat.West)
                ||(one == Seat.West && another == Seat.East)) {
            return true;
        }
        return false;
    }

    /**
     * Same partnership test on seat names; the match is case-sensitive, and a null playerSeat
     * throws NullPointerException.
     */
    public static boolean isTeamByName(String playerSeat, String contractSeat){
        if ((playerSeat.equals(contractSeat))
                ||(playerSeat.equals("North") && contractSeat.equals("South"))
                ||(playerSeat.equals("South") && contractSeat.equals("North"))
                ||(playerSeat.equals("East") && contractSeat.equals("West"))
                ||(playerSeat.equals("West") && contractSeat.equals("East"))) {
            return true;
        }
        return false;
    }

    /**
     * Cycle by board % 16: 4, 7, 10, 13 both sides vulnerable; 2, 5, 12, 15 North-South; 3, 6, 9,
     * 0 East-West; other values neither side. Example: board 18 gives remainder 2, so a North
     * declarer is vulnerable and an East declarer is not.
     */
    private static boolean findVulnerability(int boardNumber, Seat declarer){
        boolean vulnerability = false;

        // Board 0 throws here, whereas findVulnerabilityDescription returns an empty string for
        // it.
        if (boardNumber <= 0)
            throw new IllegalArgumentException("The board number must be positive");

        // vulnerability repeats every 16 boards
        int remainder = boardNumber % 16;

        if (remainder == 4 || remainder == 7 || remainder == 10 || remainder == 13) {
            vulnerability = true;
        } else if (declarer == Seat.North || declarer == Seat.South) {
            if (remainder == 2 || remainder == 5 || remainder == 12 || remainder == 15) {
                vulnerability = true;
            }
        } else if (remainder == 3 || remainder == 6 || remainder == 9 || remainder == 0) {
            vulnerability = true;
        }
        return vulnerability;
    }

    public static String findVulnerabilityDescription(int boardNumber){

        String vulnerability;

        if (boardNumber < 0) {
            throw new IllegalArgumentException("The board number must be positive");
        }

        if (boardNumber == 0){
            vulnerability = "";
            return vulnerability;
        }

        // Example: board 16 gives remainder 0 and so "E - W"; board 17 gives 1 and so "None".
        int remainder = boardNumber % 16;

        if (remainder == 4 || remainder == 7 || remainder == 10 || remainder == 13) {
            vulnerability = "Both";
        } else if (remainder == 2 || remainder == 5 || remainder == 12 || remainder == 15) {
            vulnerability = "N - S";
        } else if (remainder == 3 || remainder == 6 || remainder == 9 || remainder == 0) {
            vulnerability = "E - W";
        } else {
            vulnerability = "None";
        }
        return vulnerability;
    }

    /**
     * Any value not matched above, null included, falls through to "DIAMOND".
     */
    public static String convertSuiteToString(Suite suite){
        String suiteString;
        if (suite == ScoreUtility.Suite.Club)
            suiteString = "CLUB";
        else if (suite == Suite.NoTrump)
            suiteString = "NO TRUMP";
        else if (suite == Suite.Heart)
            suiteString = "HEART";
        else if (suite == Suite.Spade)
            suiteString = "SPADE";
        else
            suiteString = "DIAMOND";
        return suiteString;
    }

    /**
     * Maps North to 0, South 1, West 2, and any other string to 3. findSeatByIndex maps these back.
     */
    public static int convertStringToSeat(String seatDescrip){
        // Comparison is case-sensitive, so "north" also maps to 3, and a null argument throws.
        return (seatDescrip.equals("North")) ? 0
                : (seatDescrip.equals("South") ? 1
                : (seatDescrip.equals("West")) ? 2
                : 3);
    }

    /**
     * Any index outside 0-3 throws.
     */
    public static Seat findSeatByIndex(int index){
        // Here West is 2 and East 3, unlike the Seat enum, which declares East before West.
        Seat declarer;
        switch (index){
            case 0:
                declarer = Seat.North;
                break;
            case 1:
                declarer = Seat.South;
                break;
            case 2:
                declarer = Seat.West;
                break;
            case 3:
                declarer = Seat.East;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return declarer;
    }

    public static String convertDoubleToString(Doublity db){
        String doublity;
        // null is treated like Undouble.
        if (db == Doublity.Undouble || db == null) {
            doublity = "PLAIN";
        } else if (db == Doublity.Double) {
            doublity = "DOUBLE";
        } else {
            doublity = "REDOUBLE";
        }
        return doublity;
    }

    public static String converstSeatToString(Seat seat){
        String seatString;
        // null falls through to "South".
        if (seat == Seat.East) {
            seatString = "East";
        } else if (seat == Seat.West) {
            seatString = "West";
        } else if (seat == Seat.North) {
            seatString = "North";
        } else {
            seatString = "South";
        }
        return seatString;
    }

    /**
     * Trick score for the bid level only. Example: 4 Hearts doubled gives 4 * 30 = 120, doubled to
     * 240; 3 No Trump gives 40 + 2 * 30 = 100.
     */
    private static int CalculateContractPoints(Suite suit, int tricks, Doublity doub){

        if (tricks > 7 || tricks < 1)
            throw new IllegalArgumentException("The tricks has to be between 1 and 7");

        int ContractPoints;

        if (suit == Suite.Club || suit == Suite.Diamond)
            ContractPoints = tricks * 20;
        else if (suit == Suite.Heart || suit == Suite.Spade)
            ContractPoints = tricks * 30;
        else
            ContractPoints = 40 + (tricks - 1) * 30;

        if (doub == Doublity.Double)
            ContractPoints *= 2;
        if (doub == Doublity.Redouble)
            ContractPoints *= 4;

        return ContractPoints;
    }

    /**
     * Contract is the bid level: 6 earns the small slam bonus and 7 the grand slam bonus.
     */
    private static int CalculateSlamBonus(int Contract, boolean vulnerability){
        int Slambonus;

        if (Contract < 6)
            Slambonus = 0;
        else if (Contract == 6)
            Slambonus = (vulnerability ? 750 : 500);
        else
            Slambonus = (vulnerability ? 1500 : 1000);

        return Slambonus;
    }

    /**
     * Undoubled overtricks score at trick value, 30 for majors and no trump and 20 for minors.
     * Doubled ones score 100 each and redoubled 200 each, twice that when vulnerable. Example: two
     * doubled vulnerable overtricks give 2 * 100 * 2 = 400.
     */
    private static int CalculateOvertrickPoints(Suite suit, int overTricks, Doublity doub, boolean vulnerability) {

        if (overTricks > 12 || overTricks < 0)
            throw new IllegalArgumentException("The over tricks has to be between 0 and 12");

        int OvertrickPoints;
        if (doub == Doublity.Undouble) {
            if (suit == Suite.NoTrump || suit == Suite.Spade || suit == Suite.Heart)
                OvertrickPoints = overTricks * 30;
            else
                OvertrickPoints = overTricks * 20;
        } else if (doub == Doublity.Double) {
            OvertrickPoints = overTricks * 100;
            if (vulnerability)
                OvertrickPoints *= 2;
        } else {
            OvertrickPoints = 200 * overTricks;
            if (vulnerability)
                OvertrickPoints *= 2;
        }
        return OvertrickPoints;
    }

    /**
     * Added once for making a doubled or redoubled contract.
     */
    private static int CalculateDoubleBonus(Doublity doub) {
        int DoubleBonus;
        if (doub == Doublity.Double)
            DoubleBonus = 50;
        else if (doub == Doublity.Redouble)
            DoubleBonus = 100;
        else
            DoubleBonus = 0;
        return DoubleBonus;
    }

    /**
     * 100 or more contract points earn the game bonus, and less earns the 50-point part-score
     * bonus. Example: 3 No Trump scores 100, so a vulnerable declarer gets 500.
     */
    private static int CalculateGameBonus(int contractPoints, boolean vulnerability){
        int gameBonus;
        if (contractPoints < 100)
            gameBonus = 50;
        else if (vulnerability)
            gameBonus = 500;
        else
            gameBonus = 300;
        return gameBonus;
    }

    /**
     * contract is the bid level and tricks the odd tricks (tricks taken minus 6), as
     * CalculateScore passes them. Example: 3 Spades taking 7 tricks gives odd tricks 1 and so 2
     * undertricks.
     */
    private static int CalculateUnderScorePenaltyPoints(int contract, int tricks, Doublity doub, boolean vulnerability){
        int penaltyScore;

        if (tricks >= contract + 6) {
            throw new IllegalArgumentException("tricks should be less than contract to trigger the undertrick calculation");
        }

        int underTricks = contract -  tricks;
        if (vulnerability) {
            if (doub == Doublity.Undouble) {
                penaltyScore = underTricks * 100;
            } else {
                // Example: vulnerable doubled, down 1 costs 200 and down 2 costs 200 + 300 = 500.
                penaltyScore = 200 + (underTricks - 1) * 300;
                if (doub == Doublity.Redouble)
                    penaltyScore *= 2;
            }
        } else {
            if (doub == Doublity.Undouble) {
                penaltyScore = underTricks * 50;
            } else {
                // Example: non-vulnerable doubled, down 2 costs 200 + 100 = 300 and down 4 costs
                // (4 - 3) * 300 + 500 = 800.
                penaltyScore = (underTricks <= 3) ?
                        (underTricks - 1) * 200 + 100
                        : (underTricks - 3) * 300 + 500;
                if (doub == Doublity.Redouble)
                    penaltyScore *= 2;
            }
        }
        return penaltyScore;
    }

    // this method calculates the score from the score taker's perspective
    public static int CalculateScore(int BoardNumber, Seat self, Seat declarer, int contract, Suite contractSuite, int tricksmade, Doublity doub){

        int Score;
        int oddTricks = tricksmade - 6;
        boolean vulnerability = findVulnerability(BoardNumber, declarer);

        // Made when the odd tricks reach the bid level; otherwise the penalty branch runs.
        if (contract <= oddTricks) {
            // case when the declarer makes

            // calculate contract, slam, overtrick, and doublity bonus
            int ContractScore = CalculateContractPoints(contractSuite, contract, doub);
            int OvertirckScore = CalculateOvertrickPoints(contractSuite, oddTricks - contract, doub, vulnerability);
            int SlamScore = CalculateSlamBonus(contract, vulnerability);
            int doubleBonus = CalculateDoubleBonus(doub);
            // The game bonus uses contract points after doubling, so 2 Hearts doubled, at 120
            // points, earns it.
            int gamePoints = CalculateGameBonus(ContractScore, vulnerability);

            Score = ContractScore + OvertirckScore + SlamScore + doubleBonus + gamePoints;

        } else {
            // case when the declarer set

            // calculate under trick price
            Score = CalculateUnderScorePenaltyPoints(contract, oddTricks, doub,vulnerability) * (-1);
        }

        // Flipping by partnership turns the declaring side's score into the score for self.
        if (!isTeam(self, declarer)){
            Score *= -1;
        }

        return Score;
    }

    /**
     * Dealer rotates each board, starting with North on board 1. The default branch is reached
     * only by negative board numbers not divisible by 4, whose Java remainder is negative.
     */
    public static String findDealerDescription(int boardNum) {
        String dealer;

        int mod4 = boardNum % 4;
        switch (mod4) {
            case 1: dealer = "North"; break;
            case 2: dealer = "East"; break;
            case 3: dealer = "South"; break;
            case 0: dealer = "West"; break;
            default: dealer = "None";
        }
        return dealer;
    }

    /**
     * Returns null when the checked ID in the group matches none of the five suit buttons.
     */
    public static ScoreUtility.Suite findContractSuite (ToggleImageButtonGroup contractSuiteToggleGroup){
        ScoreUtility.Suite contractSuite;
        switch (contractSuiteToggleGroup.getCheckedRadioButtonId()) {
            case R.id.contract_suite_c_add_board:
                contractSuite = ScoreUtility.Suite.Club;
                break;
            case R.id.contract_suite_d_add_board:
                contractSuite = ScoreUtility.Suite.Diamond;
                break;
            case R.id.contract_suite_h_add_board:
                contractSuite = ScoreUtility.Suite.Heart;
                break;
            case R.id.contract_suite_s_add_board:
                contractSuite =  ScoreUtility.Suite.Spade;
                break;
            case R.id.contract_suite_nt_add_board:
                contractSuite = ScoreUtility.Suite.NoTrump;
                break;
            default:
                contractSuite = null;
        }
        return contractSuite;
    }


}

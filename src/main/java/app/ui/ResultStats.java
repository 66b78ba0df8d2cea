package app.ui;

/**
 * Counters of one results page. The running counts are kept twice: for every running plan, and
 * for the running plans with an end date only (endDate*). loading and loaded are kept on the
 * main thread; the counters are written by the loader thread before its message reaches it.
 */
public class ResultStats {
    public boolean loading = false;
    public boolean loaded = false;

    public int runningGood;
    public int runningNotBad;
    public int runningNotGood;
    public int endDateGood;
    public int endDateNotBad;
    public int endDateNotGood;
    public int veryGood;
    public int good;
    public int notBad;
    public int barely;
    public int failed;
    public int giveUp;

    /**
     * Zeroes every counter. loading and loaded stay as they are.
     */
    public void clear() {
        runningGood = runningNotBad = runningNotGood = 0;
        endDateGood = endDateNotBad = endDateNotGood = 0;
        veryGood = good = notBad = barely = failed = giveUp = 0;
    }
}

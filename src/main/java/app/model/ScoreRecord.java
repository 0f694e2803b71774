/*
 * Holds one finished round's score, its counts of correct and wrong answers, userId and a creation
 * time.
 */
package app.model;

/** A row of the scores table: one finished round. */
public final class ScoreRecord {
    public int id;
    public int userId;
    public int score;
    public int correctAnswers;
    public int wrongAnswers;
    public long createdAt;

    /**
     * id stays 0 until assigned, and nothing checks that the counts agree with score.
     */
    public ScoreRecord(int userId, int score, int correctAnswers, int wrongAnswers, long createdAt) {
        this.userId = userId;
        this.score = score;
        this.correctAnswers = correctAnswers;
        this.wrongAnswers = wrongAnswers;
        this.createdAt = createdAt;
    }
}

/*
 * Holds one answered question: both operands, the operator string, the given answer and the
 * correct one, whether it was right, scoreId and a creation time.
 */
package app.model;

/** A row of the answers table: one answer given in a round. */
public final class Answer {
    public int id;
    public int scoreId;
    public int firstOperand;
    public String operator;
    public int secondOperand;
    public int givenAnswer;
    public boolean isCorrect;
    public int correctAnswer;
    public long createdAt;

    /**
     * The constructor leaves id at 0 and checks nothing: isCorrect is stored as given, not worked
     * out from givenAnswer and correctAnswer.
     */
    public Answer(int scoreId, int firstOperand, String operator, int secondOperand, int givenAnswer,
                  boolean isCorrect, int correctAnswer, long createdAt) {
        this.scoreId = scoreId;
        this.firstOperand = firstOperand;
        this.operator = operator;
        this.secondOperand = secondOperand;
        this.givenAnswer = givenAnswer;
        this.isCorrect = isCorrect;
        this.correctAnswer = correctAnswer;
        this.createdAt = createdAt;
    }
}

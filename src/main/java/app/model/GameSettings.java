/*
 * Carries one user's name, own colour and game options, with the defaults a new user starts from.
 * By default a round lasts 2 minutes, addition and subtraction are on, multiplication and division
 * are off, and every operand range runs from 1 to 10.
 */
package app.model;

/**
 * A row of the users table: the user and their game settings. A new user starts with the default
 * settings set here.
 */
public final class GameSettings {
    public int id;
    public String name;
    /** The user's own colour, column colorHex. */
    public String color;
    public long createdAt;
    /**
     * color1 and color2 are the two question colours that ColorChoiceListener sets, separate from
     * the user's own color.
     */
    public boolean customColor = false;
    public String color1 = "#FF0000";
    public String color2 = "#0000FF";
    /**
     * Nothing here enforces a minimum; ClickHandler keeps the value at 1 or more when it changes
     * it.
     */
    public int minutes = 2;
    public boolean additionEnabled = true;
    public boolean subtractionEnabled = true;
    public boolean multiplicationEnabled = false;
    public boolean divisionEnabled = false;
    /**
     * Nothing here checks a minimum against its maximum; values are stored as given.
     */
    public int additionMinA = 1;
    public int additionMaxA = 10;
    public int additionMinB = 1;
    public int additionMaxB = 10;
    public int subtractionMinA = 1;
    public int subtractionMaxA = 10;
    public int subtractionMinB = 1;
    public int subtractionMaxB = 10;
    public int multiplyMinA = 1;
    public int multiplyMaxA = 10;
    public int multiplyMinB = 1;
    public int multiplyMaxB = 10;
    /** Division: the divisor's range (A) and the quotient's range (B). */
    public int divideMinA = 1;
    public int divideMaxA = 10;
    public int divideMinB = 1;
    public int divideMaxB = 10;
    public int minPassingScore = 90;
    public int minPassingPercentage = 100;
    public boolean use12HourFormat = true;

    /**
     * Only name, color and createdAt are set here; id stays 0 and every option keeps the default
     * above.
     */
    public GameSettings(String name, String color, long createdAt) {
        this.name = name;
        this.color = color;
        this.createdAt = createdAt;
    }
}

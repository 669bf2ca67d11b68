package unnamed;

/**
 * One row of the user's quiz history: the quiz text, its title, its type and the user's result.
 */
public final class QuizResult {
    public String info = "";
    public String title = "";
    /**
     * The kind as a word, such as poll.
     */
    public String quizType = "";
    public String result = "";
}

package acc.db.accapp;

/**
 * Receives the answer to a database question dialog along with its question id.
 */
public interface DbQuestionListener {
    void onAnswer(boolean result, int questionId);
}

/*
 * Receives a yes or no answer together with its question index.
 */
package acc.db.accapp;

public interface DbQuestionListener {
    void onResult(boolean result, int questionId);
}

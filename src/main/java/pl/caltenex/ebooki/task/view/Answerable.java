package pl.caltenex.ebooki.task.view;

/**
 * A task item the user answers. TaskLayout collects every one of them to check the task, show
 * hints (for all items or for one item id) and reset it.
 */
public interface Answerable {

    /** Tests the user's answer and changes nothing. */
    boolean isCorrect();

    /** Tests the answer, shows the result mark and locks a correct answer. */
    boolean refreshView();

    /** Switches between the shown answer and a cleared item. */
    void showAnswer();

    /** Clears the answer, the result mark and the lock. */
    void reset();

    /** Shows the expected answer. */
    void showHint();

    /** Saves the user's answer, before the expected one is shown. */
    void check();

    /** Puts back the answer saved by check. */
    void uncheck();

    /** True while the expected answer is shown. */
    boolean isChecked();

    /** True once the answer was checked correct and locked. */
    boolean isAnswerShown();

    String getName2();

    /** The item's id: its node name. */
    default String getId() {
        return getName2();
    }
}

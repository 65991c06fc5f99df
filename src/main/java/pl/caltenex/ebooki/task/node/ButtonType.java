package pl.caltenex.ebooki.task.node;

/**
 * Kinds of button that ButtonNode looks up by exact constant name.
 */
public enum ButtonType {

    check,
    help,
    restart,
    dialog,
    single_help,
    play,
    stop,
    pause,
    script,
    next,
    prev;
}

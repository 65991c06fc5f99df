/*
 * Checked exception that carries only a message.
 */
package pl.caltenex.ebooki.task.node;

public final class NodeException extends Exception {

    public NodeException(String message) {
        super(message);
    }
}

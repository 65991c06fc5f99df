/*
 * Four public constants naming the actions passed to BookActionListener.onAction together with an
 * entry.
 */
package pl.caltenex.ebooki;

public enum BookAction
{
    download,

    show,

    remove,

    info,

}

/*
 * Actions a shelf item can request: download, show or remove.
 */
package pl.caltenex.ebooki;

public enum  ShelfAction {
    download, show, remove;

}

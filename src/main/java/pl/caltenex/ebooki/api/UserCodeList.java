package pl.caltenex.ebooki.api;

import java.util.Vector;

/**
 * The user codes of an account, taken one by one by the login screens.
 */
public final class UserCodeList extends Vector<UserCode> {
}

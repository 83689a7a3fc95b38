/*
 * Stand-in for the push service (JPush's servers and their connection to the phone): the backend
 * pushes a message to a member's alias, and the phone that set that alias receives it. Plain Java,
 * shared by the backend stand-in and the push SDK stand-in (cn.jpush.android.api.JPushInterface).
 */
package pushstub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class PushService {
    private static final Map<String, Consumer<String>> phones = new ConcurrentHashMap<>();

    private PushService() {
    }

    /** The phone that set this alias receives its messages from now on. */
    public static void bindAlias(String alias, Consumer<String> phone) {
        phones.put(alias, phone);
    }

    /** A custom message to the phone bound to the alias; dropped when no phone has bound it. */
    public static void push(String alias, String message) {
        Consumer<String> phone = phones.get(alias);
        if (phone != null) phone.accept(message);
    }
}

package unnamed;

// A deferred step taking two arguments, as the plugins hand their actions and reserve function on.
public interface CoroutineFunction {
    Object invoke(Object first, Object second);
}

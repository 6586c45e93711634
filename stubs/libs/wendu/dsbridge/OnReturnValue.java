// Stand-in for DSBridge (not served by the registry): only the members this app calls.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}

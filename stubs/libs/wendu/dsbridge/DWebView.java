// Stand-in for DSBridge (not served by the registry): only the members this app calls.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a two-way bridge.
 * <p>
 * Page to Java: the page calls {@code window._dsbridge.call("[namespace.]method", JSON.stringify({data: arg}))};
 * the Java object registered under the namespace (null = "") gets {@code method(Object arg)} for
 * its {@code @JavascriptInterface} method of that name, with arg as parsed from JSON
 * (JSONObject, JSONArray, String, Integer, Double, Boolean or, as DSBridge passes a null or missing
 * argument of the page, JSONObject.NULL). The call returns
 * {@code {"code":0,"data":result}}, or {@code {"code":-1}} when there is no such method.
 * <p>
 * Java to page: callHandler(name, args) calls the page's global function {@code window[name]}
 * with the args as JSON values.
 */
public class DWebView extends WebView {

    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new BridgeEntry(), "_dsbridge");
    }

    /**
     * Registers the @JavascriptInterface methods of object under namespace (null for the default
     * namespace).
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javascriptObjects.put(namespace, object);
        }
    }

    /**
     * Calls the page's JavaScript function method with args (each passed as a JSON value).
     */
    public void callHandler(String method, Object[] args) {
        JSONArray jsonArgs = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                jsonArgs.put(arg == null ? JSONObject.NULL : arg);
            }
        }
        String name = JSONObject.quote(method);
        evaluate("(function(){var f=window[" + name + "];"
                + "if(typeof f==='function'){return f.apply(window," + jsonArgs.toString() + ");}})()", null);
    }

    /**
     * Tells existence whether the page defines the global function handlerName.
     */
    public void hasJavascriptMethod(String handlerName, final OnReturnValue<Boolean> existence) {
        String name = JSONObject.quote(handlerName);
        evaluate("(function(){return typeof window[" + name + "]==='function';})()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (existence != null) {
                    existence.onValue("true".equals(value));
                }
            }
        });
    }

    private void evaluate(final String script, final ValueCallback<String> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, callback);
                }
            });
        }
    }

    /**
     * The one object the page sees; it dispatches to the registered objects.
     */
    private class BridgeEntry {

        @JavascriptInterface
        public String call(String methodName, String argStr) {
            String namespace = "";
            String method = methodName == null ? "" : methodName;
            int dot = method.lastIndexOf('.');
            if (dot >= 0) {
                namespace = method.substring(0, dot);
                method = method.substring(dot + 1);
            }
            Object target = javascriptObjects.get(namespace);
            Method found = null;
            if (target != null) {
                for (Method m : target.getClass().getMethods()) {
                    if (m.getName().equals(method) && m.getParameterTypes().length == 1
                            && m.getAnnotation(JavascriptInterface.class) != null) {
                        found = m;
                        break;
                    }
                }
            }
            JSONObject ret = new JSONObject();
            try {
                if (found == null) {
                    ret.put("code", -1);
                    return ret.toString();
                }
                Object result = found.invoke(target, parseArg(argStr));
                ret.put("code", 0);
                if (result != null) {
                    ret.put("data", result);
                }
            } catch (Exception e) {
                Log.w("DWebView", "call " + methodName + " failed", e);
                try {
                    ret.put("code", -1);
                } catch (JSONException ignored) {
                }
            }
            return ret.toString();
        }

        private Object parseArg(String argStr) {
            if (argStr == null) {
                return null;
            }
            try {
                JSONObject wrapper = new JSONObject(argStr);
                if (wrapper.has("data")) {
                    return wrapper.get("data");
                }
            } catch (JSONException ignored) {
            }
            return argStr;
        }
    }
}

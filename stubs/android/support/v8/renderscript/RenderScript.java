// RenderScript stand-in: the context is not used.
package android.support.v8.renderscript;

public class RenderScript {
    public static RenderScript create(Object context) {
        return new RenderScript();
    }
}

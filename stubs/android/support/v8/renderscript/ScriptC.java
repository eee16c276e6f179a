// RenderScript stand-in: in place of bitcode, the name of the script's Script.Code class.
package android.support.v8.renderscript;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, String resName, String bitcode32, String bitcode64) {
        try {
            // Always loads bitcode64, whereas RenderScript picks by pointer size.
            code = (Code) Class.forName(bitcode64).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RSRuntimeException(e.toString());
        }
    }
}

// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not
// served as a Maven artifact: hands each call on to the platform's android.renderscript.
package android.support.v8.renderscript;

public class Type {

    final android.renderscript.Type platform;

    Type(android.renderscript.Type platform) {
        this.platform = platform;
    }
}

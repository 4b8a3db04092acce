// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not
// served as a Maven artifact: hands each call on to the platform's android.renderscript.
package android.support.v8.renderscript;

public class Element {

    final android.renderscript.Element platform;

    Element(android.renderscript.Element platform) {
        this.platform = platform;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.platform));
    }
}

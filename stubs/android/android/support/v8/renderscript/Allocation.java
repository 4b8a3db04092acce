// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not
// served as a Maven artifact: hands each call on to the platform's android.renderscript.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final android.renderscript.Allocation platform;

    private Allocation(android.renderscript.Allocation platform) {
        this.platform = platform;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.platform, bitmap));
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(android.renderscript.Allocation.createTyped(rs.platform, type.platform));
    }

    public Type getType() {
        return new Type(platform.getType());
    }

    public Element getElement() {
        return new Element(platform.getElement());
    }

    public void copyTo(Bitmap bitmap) {
        platform.copyTo(bitmap);
    }
}

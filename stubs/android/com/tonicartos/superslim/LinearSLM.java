// Stand-in for SuperSLiM (com.tonicartos.superslim), which is not served from Maven Central: the
// id of the linear section layout, set on rows with LayoutParams.setSlm.
package com.tonicartos.superslim;

public class LinearSLM {

    public static final int ID = 1;
}

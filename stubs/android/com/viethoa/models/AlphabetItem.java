// Stand-in for com.viethoa's RecyclerView fast scroller (not served from Maven Central): one letter
// of the bar and the adapter position it scrolls to.
package com.viethoa.models;

public class AlphabetItem {

    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int position, String word, boolean isActive) {
        this.position = position;
        this.word = word;
        this.isActive = isActive;
    }
}

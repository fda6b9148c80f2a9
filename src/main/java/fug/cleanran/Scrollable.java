/*
 * Maps a child and group position to an indicator string and a scroll position.
 */
package fug.cleanran;

public interface Scrollable {
     String getIndicatorForPosition(int childposition, int groupposition);
     int getScrollPosition(int childposition, int groupposition);
}

/*
 * Contract for a drop target: told when a drag starts, asked canDrop, then given the drop point
 * and offsets.
 */
package com.nordavik.lpsense;

public interface DragHandler {
    public void startDrag(Object dragInfo);
    public void clear();
    public boolean canDrop(Object dragInfo);
    public void drop(SelectionListener selectionListener, int x, int y, int xOffset, int yOffset, Object dragInfo);
}

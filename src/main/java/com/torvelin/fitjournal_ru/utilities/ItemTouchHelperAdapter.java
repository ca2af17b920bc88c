package com.torvelin.fitjournal_ru.utilities;

/**
 * Interface for the reordering. Implemented by recycler view adapter.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Moves an item from one list position to another during reordering.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}

package com.torvelin.fitjournal_ru.utilities;

/**
 * Interface for the reordering. Implemented by recycler view holder.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Paired with onItemClear, which ends the selected state.
     */
    void onItemSelected();

    void onItemClear();
}

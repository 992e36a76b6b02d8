/*
 * Label and amount pair that FilterableListAdapter lists and filters by label.
 */
package com.nornenix.model;

public class SimpleItem {
    String label = null;
    Long amount;

    /**
     * Unboxes the Long, so setAmount must be called before this.
     */
    public long getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

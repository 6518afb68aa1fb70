package edu.alrizo.alrizo.ui.connecteddevices.selectDevice;

import java.util.List;

import edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices.SubNavigation;

/**
 * One section of the choose-device accordion: a kind of device (its navigation entry), the
 * devices of that kind, its place in the order, and whether it is open.
 */
public class AccordionSectionItem {
    private final SubNavigation subNavigation;
    private final List<Peripheral> items;
    private final int sequenceId;
    private boolean expanded;

    public AccordionSectionItem(SubNavigation subNavigation, List<Peripheral> items, int sequenceId, boolean expanded) {
        this.subNavigation = subNavigation;
        this.items = items;
        this.sequenceId = sequenceId;
        this.expanded = expanded;
    }

    public SubNavigation getSubNavigation() {
        return subNavigation;
    }

    public List<Peripheral> getItems() {
        return items;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

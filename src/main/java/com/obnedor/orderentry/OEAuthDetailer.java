package com.obnedor.orderentry;

/**
 * Interface for classes that are attached to an order entry.
 */
public interface OEAuthDetailer
{
    /**
     * @return The order entry this is attached to.
     */
    public OrderEntry getOrder();

    /**
     * @param order
     *            The order entry to attach this to.
     */
    public void setOrder(OrderEntry order);
}
